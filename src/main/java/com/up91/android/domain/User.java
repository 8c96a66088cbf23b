/*
 * Keeps the logged-in account as a static current user, and stores login credentials in the
 * user_info shared preferences. login authorizes against the server, fetches the profile JSON,
 * adds the supplied name and password, and makes the result current. A guest is a current user
 * with id 0. save and clearUserInfo go through UserInfo.write, which AES-encrypts the password
 * before storing it, and loadFromLocal reverses that step.
 */
package com.up91.android.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.up91.android.connect.HeaderParams;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.helper.AES;
import com.up91.common.android.helper.MD5;
import com.up91.common.android.helper.SPrefHelper;

public class User {
    private static final String PREF_USER_INFO = "user_info";
    private static final String SP_KEY_LOGOUT = "logout";
    private static final String SP_KEY_AUTOLOGIN = "auto";
    private static final String SP_KEY_USERNAME = "username";
    private static final String SP_KEY_PASSWORD = "password";
    private static final String CRYPT_KEY = "ND91UP_GWY";

    /**
     * Current user shared by getUser and isGuest. It is null until setUser, login or
     * generateGuestUser runs, and clearCurrUser resets it.
     */
    private static User sCurrUser;

    public static User getUser() {
        return sCurrUser;
    }

    public static void setUser(User user) {
        sCurrUser = user;
    }

    public static void clearCurrUser() {
        sCurrUser = null;
    }

    /**
     * Installs a fresh User with id 0, which isGuest treats as the guest marker; its name and
     * course stay null.
     */
    public static void generateGuestUser() {
        User guest = new User();
        guest.id = 0;
        setUser(guest);
    }

    /**
     * Reads the current user's id, so a current user must already be set.
     */
    public static boolean isGuest() {
        return 0 == getUser().id;
    }

    private Course course;

    @SerializedName("UserId") private long id;
    @SerializedName("UserName") private String userName;
    /**
     * Not mapped from JSON; login copies it from its argument so save can store it.
     */
    private String password;
    @SerializedName("NickName") private String nickName;

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public long getUserId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Authorization must run before the profile request. Any failure while parsing or filling the
     * user is rethrown as NullDataException, and the current user is then left unchanged. This
     * includes Gson returning null for an empty reply, which makes the next field write fail.
     */
    public static User login(final String userName, String password) {
        UPServer.getServer().authorize(userName, password);
        final String json = UPServer.getServer().doGet(Commands.GET_USER_INFO, null);
        User user;

        try {
            user = new Gson().fromJson(json, User.class);
            user.userName = userName;
            user.password = password;
        } catch (Exception e) {
            throw new NullDataException(e);
        }

        User.setUser(user);
        return user;
    }

    /**
     * The sign field is the MD5 of user name, password and platform code, concatenated in that
     * order. The parsed User is returned without becoming current and without a password.
     */
    public static User register(String userName, String password, String nickName) {
        Params params = new Params();
        params.put(Fields.USER_NAME, userName);
        params.put("password", password);
        params.put(Fields.NICK_NAME, nickName);
        params.put(Fields.PLAT_CODE, Config.ORIGIN);
        params.put(Fields.SIGN_NAME, MD5.toMd5(userName + password + Config.ORIGIN));
        Params header = new Params();
        header.put(Fields.Header.CATEGORY, HeaderParams.Category.register);
        header.put(Fields.Header.ACTION, HeaderParams.Action.register);
        header.put(Fields.Header.VALUE, userName);
        String json = UPServer.getServer().doPost(Commands.REGISTER, params, header);
        return new Gson().fromJson(json, User.class);
    }
    
    public static UserInfo read(Context context) {
        return UserInfo.loadFromLocal(context);
    }

    public boolean isCurCourseValid() {
        return course != null && course.isValid();
    }
    
    public void save(Context context) {
    	// Always stores with auto-login switched on.
    	UserInfo.write(context, userName, password, true);
    }
    
	/**
	 * Unless encryption fails, this stores an empty name, so loadFromLocal returns null
	 * afterwards, and turns auto-login off.
	 */
	public static void clearUserInfo(Context context) {
    	UserInfo.write(context, "", "", false);
    }

    public static class UserInfo {
        public String username;
        public String password;
        public boolean isAutoLogin = true;
        
        /**
         * Defaults to true when nothing is stored, while loadFromLocal defaults the same key to
         * false.
         */
        public static boolean isAutoLogin(Context context) {
            SharedPreferences pref = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
            return pref.getBoolean(SP_KEY_AUTOLOGIN, true);
        }
        
        public static void setAutoLogin(Context context, boolean isAutoLogin) {
            SPrefHelper pref = new SPrefHelper(context, PREF_USER_INFO);
            pref.put(SP_KEY_AUTOLOGIN, isAutoLogin);
        }

        /**
         * If encryption throws, the method returns before writing, so the previous name, password
         * and flag all stay. The name is stored as given.
         */
        public static void write(Context context, String username, String password, boolean isAutoLogin) {
            try {
                password = AES.encrypt(CRYPT_KEY, password);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            
            SPrefHelper pref = new SPrefHelper(context, PREF_USER_INFO);
            pref.put(SP_KEY_USERNAME, username);
            pref.put(SP_KEY_PASSWORD, password);
            pref.put(SP_KEY_AUTOLOGIN, isAutoLogin);
        }
        
        public static String getLastLoginUserId(Context context) {
            SPrefHelper pref = new SPrefHelper(context, PREF_USER_INFO);
            return pref.getString(SP_KEY_USERNAME);
        }
        
        /**
         * The logout flag is never touched by write.
         */
        public static void changeLogout(Context context, boolean isLogout) {
            SPrefHelper pref = new SPrefHelper(context, PREF_USER_INFO);
            pref.put(SP_KEY_LOGOUT, isLogout);
        }
        
        public static boolean isLogout(Context context) {
            SPrefHelper pref = new SPrefHelper(context, PREF_USER_INFO);
            return pref.getBoolean(SP_KEY_LOGOUT);
        }

        /**
         * Returns null when the name or the encrypted password is empty, or when decryption fails.
         * Otherwise the result holds the decrypted password.
         */
        public static UserInfo loadFromLocal(Context context) {
            SharedPreferences pref = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);

            String log = pref.getString(SP_KEY_USERNAME, "");
            String pas = pref.getString(SP_KEY_PASSWORD, "");
            boolean isAutoLogin = pref.getBoolean(SP_KEY_AUTOLOGIN, false);

            UserInfo user = null;
            if (!TextUtils.isEmpty(log) && !TextUtils.isEmpty(pas)) {
                try {
                    pas = AES.decrypt(CRYPT_KEY, pas);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                user = new UserInfo();
                user.username = log;
                user.password = pas;
                user.isAutoLogin = isAutoLogin;
            }
            return user;
        }
        
        /**
         * Reads a separate userInfo file, where only the exact string "true" under remember
         * enables auto-login. When both name and password are non-empty, it copies them into
         * user_info through write.
         */
        public static UserInfo loadFromHistory(Context context) {
            SharedPreferences pref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

            String log = pref.getString("account", "");
            String pas = pref.getString("password", "");
            String remember = pref.getString("remember", "");
            boolean isAutoLogin = "true".equals(remember);

            UserInfo user = null;
            if (!TextUtils.isEmpty(log) && !TextUtils.isEmpty(pas)) {
                user = new UserInfo();
                user.username = log;
                user.password = pas;
                user.isAutoLogin = isAutoLogin;
                write(context, log, pas, isAutoLogin);
            }
            return user;
        }
    }
}
