/*
 * Keeps user profile, session, search and video-path strings in one private SharedPreferences
 * file, opened once in the constructor. Each setter writes its key through a single shared editor
 * and saves it, most of them synchronously with commit. Each getter reads the same key back and
 * yields an empty string when nothing was stored. The upvote and downvote counts are plain fields,
 * not persisted, so every new instance starts them at zero.
 */
package com.renrenor.keepdiving.prefmanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper storing several user data in shared preferences.
 */

public class Prefmanager {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "keepdiving-welcome";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    String totalupvote, totaldownvote;

    String paginatationtype,paginationid;
    int upvotedsize=0;

    public int getDownvotedsize() {
        return downvotedsize;
    }

    public void setDownvotedsize(int downvotedsize) {
        this.downvotedsize = downvotedsize;
    }

    int downvotedsize =0;
    public int getUpvotedsize() {
        return upvotedsize;
    }

    public void setUpvotedsize(int upvotedsize) {
        this.upvotedsize = upvotedsize;
    }

    public Prefmanager(Context context) {
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can open the file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // This one editor is reused by every setter, so puts left pending by one setter are saved
        // by whichever commit or apply runs next.
        editor = pref.edit();
    }

    // storing name in pref




    public String getName() {
        // An unset name and a stored empty name both come back as "", so callers cannot tell them
        // apart.
        return pref.getString("Name", "");
    }
    public void setName(String Name) {
        editor.putString("Name", Name);
        // commit writes to disk on the calling thread and returns a success flag that is dropped
        // here.
        editor.commit();
    }

    // storing ID in pref




    public String getID() {
        return pref.getString("ID", "");
    }

    public void setID(String Id) {
        editor.putString("ID", Id);
        editor.commit();
    }

    // storing email in pref




    public void setEmail(String Email) {
        // Keys are case-sensitive and mix styles ("email" here, "Name" and "ID" above), so keep
        // each spelling exactly when reading or migrating.
        editor.putString("email", Email);
        editor.commit();
    }

    public String getEmail() {
        return pref.getString("email", "");
    }

    // storing mobile number in pref
    public void setMobile(String Mobile) {
        editor.putString("mobile", Mobile);
        editor.commit();
    }

    public String getMobile() {
        return pref.getString("mobile", "");
    }


    // storing address in pref

    public void setAddress(String Address) {
        editor.putString("address", Address);
        editor.commit();
    }

    public String getAddress() {
        return pref.getString("address", "");
    }

    public void setSearchData(String s) {
        editor.putString("search", s);
        editor.commit();
    }

    public String getSearchData() {
        return pref.getString("search", "");
    }

    public void setGender(String s) {
        editor.putString("gender", s);
        editor.commit();
    }

    public String getGender() {
        return pref.getString("gender", "");
    }


    public void setvideopath(String s) {
        editor.putString("videopath", s);
        // Unlike the other setters this uses apply, which updates memory at once but writes to
        // disk in the background, so a crash right after may lose the path.
        editor.apply();
    }

    public String getvideopath() {
        return pref.getString("videopath", "");
    }


    public void setvideopatheffect(String s) {
        editor.putString("videopatheffect", s);
        editor.commit();
    }

    public String getvideopatheffect() {
        return pref.getString("videopatheffect", "");
    }




    // storing DOB in pref

    public void setDOB(String dob) {
        editor.putString("dob", dob);
        editor.commit();
    }

    public String getDOB() {
        return pref.getString("dob", "");
    }



    public void setProfilePic(String ProfilePic) {
        editor.putString("ProfilePic", ProfilePic);
        editor.commit();
    }


    public void sethomeuserid(String userid) {
        // The "USERID" key is separate from "ID", so sethomeuserid and setID never overwrite each
        // other.
        editor.putString("USERID", userid);
        editor.commit();
    }

    public String gethomeuserid() {
        return pref.getString("USERID", "");
    }

    public void setarticleid(String Articleid) {
        editor.putString("ArticleId", Articleid);
        editor.commit();
    }

    public String getarticleid() {
        return pref.getString("ArticleId", "");
    }


    public String getProfilePic() {
        return pref.getString("ProfilePic", "");
    }



    // always stores an empty password; the argument is ignored
    public void setPassword(String SRC) {
        editor.putString("password", "");
        editor.commit();
    }

    public String getPassword() {
        // Always returns "" for values written by this class, since setPassword stores nothing
        // else.
        return pref.getString("password", "");
    }



}
