/* Stand-in for the single-sign-on (UAM) client's per-thread user, see README.md. */
package com.sdo.uam.util;

import com.sdo.uam.model.Auth;

public class AuthThreadLocal {

    private static final ThreadLocal<Auth> AUTH = new ThreadLocal<Auth>();

    public static Auth getAuth() {
        return AUTH.get();
    }

    public static void setAuth(Auth auth) {
        AUTH.set(auth);
    }
}
