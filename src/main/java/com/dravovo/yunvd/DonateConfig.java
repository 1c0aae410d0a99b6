/*
 * Makes app.session.SessionStore reachable under this class's name and adds nothing to it.
 */
package com.dravovo.yunvd;

/** The donate settings read from the login session. */
public class DonateConfig {
    public static class SessionStore extends app.session.SessionStore {
    }
}
