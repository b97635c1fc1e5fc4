/*
 * Request body for login: public fields describing the signed-in user plus a did value.
 */
package com.syritra.scorecricket11.body;

public class LoginBody {
    public String uid;
    public String displayName;
    public String email;
    public String phone;
    public String photoUrl;
    public boolean emailVerified;
    public String did;

    public LoginBody(){

    }
}
