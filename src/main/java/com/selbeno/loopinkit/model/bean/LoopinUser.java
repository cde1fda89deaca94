/*
 * Login-type reply in two levels. sid is the value a login listener receives on success,
 * first_login is a flag, and user is a nested MUser. /account/userinfo returns an MUser on its
 * own, without the outer object.
 */
package com.selbeno.loopinkit.model.bean;

/**
 * Reply of the login, register and session calls: the session sid and the account.
 */
public class LoopinUser {
    private String sid;
    /**
     * Stays false unless the reply sets it, since that is the default for a Java boolean field.
     */
    private boolean first_login;
    private MUser user;

    public String getSid() {
        return sid;
    }

    public boolean isFirst_login() {
        return first_login;
    }

    public MUser getUser() {
        return user;
    }

    /**
     * The account; level "0" is a guest.
     */
    public static class MUser {
        /**
         * Every account field is text, level included. Compare level with the string "0" rather
         * than parsing it as a number.
         */
        private String uid;
        private String username;
        private String email;
        private String nickname;
        private String avatar;
        private String gender;
        private String birthday;
        private String area;
        private String level;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getArea() {
            return area;
        }

        public String getLevel() {
            return level;
        }
    }
}
