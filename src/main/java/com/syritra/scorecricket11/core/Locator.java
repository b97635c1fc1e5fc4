/*
 * Lazily created process-wide holder of the shared services: request queue, memory cache, team
 * selector, dialog manager, Firebase auth, API client, image loader and exception proxy. Callers
 * must call init before using the getters, which return null until then.
 */
package com.syritra.scorecricket11.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.syritra.scorecricket11.core.cache.MemoryCache;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

public class Locator {
    public static Locator getInstance()
    {
        if (_instance == null){
           _instance = new Locator();
        }
        return _instance;
    }

    public void init(Context context){
        // Firebase setup and the auth lookup run on every init call, unlike the members below.
        FirebaseApp.initializeApp(context);
        _auth = FirebaseAuth.getInstance();

        // Each member below is created only when still null, so later init calls keep the existing
        // queue, cache and selection state.
        if (_requestQ == null)
          _requestQ= Volley.newRequestQueue(context);

        if (_cache == null)
            _cache = new MemoryCache();

        if (_teamSelector == null)
            _teamSelector = new TeamSelector();
        if (_dialogManager == null)
            _dialogManager = new DialogManager();

        if (_apiClient == null)
            _apiClient = new Score11APIClient();

        // The image loader depends on the request queue, so it is built after the queue.
        if (_imgLoader == null)
            _imgLoader = new ImageLoader(_requestQ, new ImageLoader.ImageCache() {
                // Default LruCache sizing counts entries, so at most 15 bitmaps are kept.
                private final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>(15);

                @Override
                public Bitmap getBitmap(String key) {
                    return _cache.get(key);
                }

                @Override
                public void putBitmap(String key, Bitmap value) {
                    _cache.put(key, value);
                }
            });

        if (_proxyExceptionHandler == null)
            _proxyExceptionHandler = new ProxyExceptionHandler(context);
    }

    public RequestQueue getRequestQ(){
        return _requestQ;
    }
    public MemoryCache getCache(){
        return _cache;
    }
    public TeamSelector getTeamSelector() {return _teamSelector;}
    public DialogManager getDialogManager() {return _dialogManager;}
    public FirebaseAuth getFirebaseAuth() { return _auth; }
    public Score11APIClient getAPIClient() { return _apiClient; }
    public ImageLoader getImageLoader() { return _imgLoader; }
    public ProxyExceptionHandler getProxyExceptionHandler(){ return _proxyExceptionHandler; }

    private static Locator _instance;
    private RequestQueue _requestQ;
    private MemoryCache _cache;
    private TeamSelector _teamSelector;
    private DialogManager _dialogManager;
    private FirebaseAuth _auth;
    private Score11APIClient _apiClient;
    private ImageLoader _imgLoader;
    private ProxyExceptionHandler _proxyExceptionHandler;
}
