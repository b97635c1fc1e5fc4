// Score11 API server stand-in: a small working replacement for the app's Score11 API server
// (RequestFactory.kHostName and the image hosts), used for tests and local runs.
// Start: node stubs/server/score11-server.js   (listens on 127.0.0.1:8081, or on env PORT)
// One port, two schemes: the API over HTTPS (test certificate for api.fantasyserver.example in tls/),
// the images over plain HTTP. Plain HTTP answers only GET /img/*.png; any other request sent without
// TLS gets HTTP 403 {"error": {name: "HttpsRequired", ...}}, so an app that still sent its API calls
// in the clear fails.
// State lives in memory, loaded at start from seed.json; every reply is computed from that state
// and from what the app sends. Replies are HTTP 200 {"data": ...} or {"error": {name, message}};
// images come from img/; unknown paths get HTTP 404.
'use strict';
const http = require('http'), https = require('https'), net = require('net');
const fs = require('fs'), path = require('path'), crypto = require('crypto');

const CAPTAIN_MULTIPLIER = 3, VICE_CAPTAIN_MULTIPLIER = 2, MAX_TEAMS = 6, TEAM_SIZE = 11, PAGE = 20;
const ROLE_LIMITS = { 4: [1, 1, 'wicket-keeper'], 1: [3, 5, 'batsmen'], 2: [3, 5, 'bowlers'], 3: [1, 3, 'all-rounders'] };
const MAX_PER_SIDE = 7;

// ---- State, from the seed ----
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const startSec = Math.floor(Date.now() / 1000);
const byId = (list) => Object.fromEntries(list.map((x) => [x.id, x]));
const players = {}, matches = {};
for (const s of seed.matches) {
  const sides = { a: seed.sides[s.a], b: seed.sides[s.b] };
  const ids = [];
  for (const side of Object.values(sides)) for (const p of side.players) {
    players[p.id] = { ...p, imageUrl: side.playerImageUrl, team: side.name };
    ids.push(p.id);
  }
  matches[s.id] = { ...s, sides, ts: startSec + Math.round(s.startsInHours * 3600), playerIds: ids };
}
const groups = byId(seed.groups), contests = byId(seed.contests), users = byId(seed.users), teams = byId(seed.teams);
const sessions = {};
let nextId = 100; // ids made at run time: u101, t102, ...
const newId = (prefix) => `${prefix}${++nextId}`;
const images = {};
for (const f of fs.readdirSync(path.join(__dirname, 'img'))) {
  if (f.endsWith('.png')) images[f] = fs.readFileSync(path.join(__dirname, 'img', f));
}

// ---- Refusals ----
class Refusal extends Error { constructor(name, message) { super(message); this.name = name; } }
const refuse = (name, message) => { throw new Refusal(name, message); };
const need = (x, name, message) => x || refuse(name, message);

// ---- Derived views ----
const now = () => Math.floor(Date.now() / 1000);
const statusOf = (m) => (m.status === 1 && now() >= m.ts ? 2 : m.status);
const started = (m) => statusOf(m) !== 1;
const matchContests = (mid) => Object.values(contests).filter((c) => c.matchId === mid);
const sum = (xs, f) => xs.reduce((acc, x) => acc + f(x), 0);

function contestView(c) {
  const { teams: joined, ...rest } = c;
  return { ...rest, winnings: sum(c.winningsBreakup, (b) => b.prize * b.size), winners: sum(c.winningsBreakup, (b) => b.size),
    usedSlots: joined.length };
}

function matchView(m) {
  const cs = matchContests(m.id).map(contestView);
  const side = (s) => ({ shortName: s.shortName, name: s.name, imageUrl: s.imageUrl });
  return { id: m.id, date: { iso: new Date(m.ts * 1000).toISOString(), ts: m.ts }, type: m.type, status: statusOf(m),
    season: m.season, relatedName: m.relatedName, isScheduled: m.isScheduled, totalContests: cs.length,
    totalWinnings: sum(cs, (c) => c.winnings), totalSpots: sum(cs, (c) => c.availableSlots),
    teams: { a: side(m.sides.a), b: side(m.sides.b) } };
}

const userTeams = (uid, mid) => Object.values(teams).filter((t) => t.userId === uid && t.matchId === mid);

function myContest(uid, mid) {
  const tids = userTeams(uid, mid).map((t) => t.id), mine = {};
  for (const c of matchContests(mid)) {
    const joined = c.teams.filter((tid) => tids.includes(tid));
    if (joined.length) mine[c.id] = joined;
  }
  return { teams: tids, contests: mine };
}

function teamPoints(t) {
  const pts = matches[t.matchId].points || {};
  return sum(t.players, (pid) => (pts[pid] || 0) *
    (pid === t.c ? CAPTAIN_MULTIPLIER : pid === t.vc ? VICE_CAPTAIN_MULTIPLIER : 1));
}

// Every team joined to the contest, best first; equal points share lbPos (1, 1, 3, ...).
function ranking(c) {
  const rows = c.teams.map((tid) => teams[tid])
    .map((t) => ({ tid: t.id, name: `${users[t.userId].displayName} (${t.alias})`, points: teamPoints(t) }))
    .sort((x, y) => y.points - x.points);
  rows.forEach((r, i) => {
    r.lbPos = i > 0 && rows[i - 1].points === r.points ? rows[i - 1].lbPos : i + 1;
    r.rank = r.lbPos;
    const tier = c.winningsBreakup.find((b) => r.lbPos >= b.rank && r.lbPos < b.rank + b.size);
    r.award = tier ? tier.prize : 0;
  });
  return rows;
}

function userData(u) {
  const joins = [];
  for (const c of Object.values(contests)) for (const tid of c.teams) if (teams[tid].userId === u.id) joins.push([c, tid]);
  const won = new Set(joins.filter(([c, tid]) => statusOf(matches[c.matchId]) === 3 &&
    ranking(c).find((r) => r.tid === tid).award > 0).map(([c]) => c.id));
  const f = (k) => u[k] || '';
  return { displayName: f('displayName'), phone: f('phone'), email: f('email'), photoUrl: f('photoUrl'), state: f('state'),
    dob: f('dob'), sex: f('sex'), avatarName: f('avatarName'), avatar: f('avatar'), coinsEarned: u.coinsEarned || 0,
    coinsRedeemed: u.coinsRedeemed || 0, contestsPlayed: joins.length, contestsWon: won.size };
}

// ---- Checks ----
function findMatch(mid) { return need(matches[mid], 'NotFound', 'This match could not be found.'); }

function checkTeam(m, body) {
  const ids = Array.isArray(body.players) ? body.players.map(String) : [];
  need(ids.length === TEAM_SIZE, 'InvalidTeam', `A team needs exactly ${TEAM_SIZE} players.`);
  need(new Set(ids).size === TEAM_SIZE, 'InvalidTeam', 'A team cannot have the same player twice.');
  need(ids.every((id) => m.playerIds.includes(id)), 'InvalidTeam', 'Every player in the team must play in this match.');
  need(ids.includes(body.c) && ids.includes(body.vc), 'InvalidTeam', 'Choose a captain and a vice-captain from your team.');
  need(body.c !== body.vc, 'InvalidTeam', 'The captain and the vice-captain must be different players.');
  for (const [role, [min, max, label]] of Object.entries(ROLE_LIMITS)) {
    const n = ids.filter((id) => players[id].role === Number(role)).length;
    need(n >= min && n <= max, 'InvalidTeam', min === max ? `A team needs exactly ${min} ${label}.` : `A team needs ${min} to ${max} ${label}.`);
  }
  for (const side of Object.values(m.sides)) {
    need(ids.filter((id) => players[id].team === side.name).length <= MAX_PER_SIDE, 'InvalidTeam',
      `A team can have at most ${MAX_PER_SIDE} players from ${side.name}.`);
  }
  return { players: ids, c: body.c, vc: body.vc };
}

for (const t of Object.values(teams)) checkTeam(matches[t.matchId], t); // a broken seed fails at start

function sessionUser(req) {
  const u = users[sessions[req.headers['session-id']]];
  return need(u, 'Unauthorized', 'Your session has expired. Please sign in again.');
}

const digits = (s) => String(s || '').replace(/\D/g, '');

// ---- Routes: [method, path pattern, handler(ctx, ...captures)] ----
const routes = [
  ['POST', /^user\/login$/, ({ body, headers }) => {
    const uid = need(body.uid, 'BadRequest', 'Sign-in failed because no user id was sent. Please try again.');
    const email = String(body.email || '').toLowerCase(), phone = digits(body.phone);
    let u = Object.values(users).find((x) => x.uid === uid) ||
      Object.values(users).find((x) => !x.uid && ((email && String(x.email || '').toLowerCase() === email) ||
        (phone && digits(x.phone) === phone)));
    if (!u) { u = { id: newId('u'), coinsEarned: 0, coinsRedeemed: 0 }; users[u.id] = u; }
    u.uid = uid;
    for (const k of ['displayName', 'email', 'phone', 'photoUrl', 'emailVerified', 'did']) {
      if (body[k] !== undefined && body[k] !== null) u[k] = body[k];
    }
    const token = crypto.randomBytes(16).toString('hex');
    sessions[token] = u.id;
    headers['session-id'] = token;
    return userData(u);
  }],
  ['GET', /^user$/, ({ req }) => userData(sessionUser(req))],
  ['GET', /^match\/list$/, () => Object.values(matches).map(matchView)],
  ['GET', /^match\/([^/]+)\/players$/, (ctx, mid) => findMatch(mid).playerIds.map((id) => players[id])],
  ['GET', /^match\/([^/]+)\/info$/, (ctx, mid) => {
    const m = findMatch(mid);
    return started(m) ? m.info : { ...m.info, battingOrder: [], scores: {} };
  }],
  ['GET', /^contest\/match\/([^/]+)$/, (ctx, mid) => {
    const cs = matchContests(findMatch(mid).id);
    return { contests: cs.map(contestView), contestGroups: Object.values(groups).filter((g) => cs.some((c) => c.gId === g.id)) };
  }],
  ['GET', /^contest\/([^/]+)\/playerpoints$/, (ctx, mid) => ({ ...(findMatch(mid).points || {}) })],
  ['GET', /^contest\/([^/]+)\/leaderboard(?:\/(-?\d+))?$/, (ctx, cid, offset) => {
    const c = need(contests[cid], 'NotFound', 'This contest could not be found.');
    const from = Math.max(0, parseInt(offset, 10) || 0);
    return ranking(c).slice(from, from + PAGE);
  }],
  ['GET', /^user\/match\/([^/]+)$/, ({ req }, mid) => myContest(sessionUser(req).id, findMatch(mid).id)],
  ['GET', /^user\/contests$/, ({ req }) => {
    const u = sessionUser(req), out = {};
    for (const mid of Object.keys(matches)) if (userTeams(u.id, mid).length) out[mid] = myContest(u.id, mid);
    return out;
  }],
  ['GET', /^user\/ranks\/([^/]+)$/, ({ req }, mid) => {
    const u = sessionUser(req), out = {};
    for (const [cid, tids] of Object.entries(myContest(u.id, findMatch(mid).id).contests)) {
      out[cid] = ranking(contests[cid]).filter((r) => tids.includes(r.tid));
    }
    return out;
  }],
  ['POST', /^user\/team\/([^/]+)$/, ({ req, body }, mid) => {
    const u = sessionUser(req), m = findMatch(mid);
    need(!started(m), 'MatchStarted', 'This match has already started, so teams can no longer be created.');
    const t = checkTeam(m, body);
    const aliases = userTeams(u.id, m.id).map((x) => x.alias);
    need(aliases.length < MAX_TEAMS, 'TooManyTeams', `You can create at most ${MAX_TEAMS} teams for a match.`);
    const alias = [1, 2, 3, 4, 5, 6].map((i) => `T${i}`).find((a) => !aliases.includes(a));
    const id = newId('t');
    teams[id] = { id, userId: u.id, matchId: m.id, alias, ...t };
    return id;
  }],
  ['GET', /^user\/team\/([^/]+)$/, ({ req }, tid) => {
    sessionUser(req);
    const t = need(teams[tid], 'NotFound', 'This team could not be found.');
    return { players: t.players, c: t.c, vc: t.vc, alias: t.alias };
  }],
  ['PUT', /^user\/team\/([^/]+)$/, ({ req, body }, tid) => {
    const u = sessionUser(req), t = need(teams[tid], 'NotFound', 'This team could not be found.');
    need(t.userId === u.id, 'Forbidden', 'You can only edit your own teams.');
    need(!started(matches[t.matchId]), 'MatchStarted', 'This match has already started, so teams can no longer be changed.');
    Object.assign(t, checkTeam(matches[t.matchId], body));
    return { players: t.players, c: t.c, vc: t.vc, alias: t.alias };
  }],
  ['POST', /^user\/contest\/join$/, ({ req, body }) => {
    const u = sessionUser(req);
    const c = need(contests[body.contestId], 'NotFound', 'This contest could not be found.');
    const t = need(teams[body.teamId], 'NotFound', 'This team could not be found.');
    need(t.userId === u.id, 'Forbidden', 'You can only join a contest with one of your own teams.');
    need(t.matchId === c.matchId && (!body.matchId || body.matchId === c.matchId), 'WrongMatch',
      'This team was made for a different match than this contest.');
    need(!started(matches[c.matchId]), 'MatchStarted', 'This match has already started, so contests can no longer be joined.');
    need(!c.teams.includes(t.id), 'AlreadyJoined', 'You have already joined this contest with this team.');
    need(c.allowMultipleTeams || !c.teams.some((tid) => teams[tid].userId === u.id), 'SingleTeamContest',
      'This contest allows only one team per user, and you have already joined it.');
    need(c.teams.length < c.availableSlots, 'ContestFull', 'This contest is full. Please choose another contest.');
    c.teams.push(t.id);
    return myContest(u.id, c.matchId);
  }],
];

// ---- HTTP ----
function send(res, status, headers, payload) {
  res.writeHead(status, { 'Content-Length': payload.length, ...headers });
  res.end(payload);
}

// One handler for both schemes; the socket tells whether the request came over TLS.
function handle(req, res) {
  const chunks = [];
  req.on('data', (d) => chunks.push(d));
  req.on('end', () => {
    let route = req.url.split('?')[0];
    try { route = decodeURIComponent(route); } catch (e) { /* keep it as sent */ }
    route = route.split('/').filter(Boolean).join('/');
    const img = /^img\/([\w.-]+\.png)$/.exec(route);
    if (req.method === 'GET' && img && images[img[1]]) {
      console.log(`${req.method} /${route} -> image`);
      return send(res, 200, { 'Content-Type': 'image/png', 'Cache-Control': 'max-age=3600' }, images[img[1]]);
    }
    const headers = { 'Content-Type': 'application/json; charset=utf-8' };
    if (!req.socket.encrypted) {
      console.log(`${req.method} /${route} -> 403 HttpsRequired (plain HTTP)`);
      return send(res, 403, headers, Buffer.from(JSON.stringify({ error: { name: 'HttpsRequired',
        message: 'The Score11 API answers only over HTTPS.' } })));
    }
    let status = 200, reply;
    try {
      let found;
      for (const [method, re, handler] of routes) {
        const mt = method === req.method && re.exec(route);
        if (mt) { found = [handler, mt.slice(1)]; break; }
      }
      if (!found) { status = 404; refuse('NotFound', `There is nothing at ${req.method} /${route}.`); }
      const text = Buffer.concat(chunks).toString('utf8').trim();
      let body = {};
      if (text) {
        try { body = JSON.parse(text) || {}; } catch (e) { refuse('BadRequest', 'The request could not be read.'); }
      }
      reply = { data: found[0]({ req, body, headers }, ...found[1]) };
    } catch (e) {
      if (!(e instanceof Refusal)) { console.error(e); e = new Refusal('ServerError', 'Something went wrong on the server. Please try again.'); }
      reply = { error: { name: e.name, message: e.message } };
    }
    console.log(`${req.method} /${route} -> ${status}${reply.error ? ' ' + reply.error.name : ''}`);
    send(res, status, headers, Buffer.from(JSON.stringify(reply)));
  });
}

// ---- One port: a TLS handshake (first byte 0x16) goes to the HTTPS server, anything else to HTTP ----
const tls = (f) => fs.readFileSync(path.join(__dirname, 'tls', f));
const secure = https.createServer({ key: tls('key.pem'), cert: tls('cert.pem') }, handle);
const plain = http.createServer(handle);
const server = net.createServer((socket) => socket.on('error', () => socket.destroy()).once('data', (first) => {
  const isTls = first[0] === 0x16;
  socket.pause();
  socket.unshift(first); // TLSSocket reads the buffered bytes itself; the HTTP parser gets them once the socket flows
  (isTls ? secure : plain).emit('connection', socket);
  if (!isTls) socket.resume();
}));

const port = Number(process.env.PORT) || 8081;
server.listen(port, '127.0.0.1', () =>
  console.log(`Score11 API stand-in listening on 127.0.0.1:${port}: API at https://, images at http://`));
for (const sig of ['SIGINT', 'SIGTERM']) process.on(sig, () => process.exit(0));
