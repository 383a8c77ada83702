/*
 * Stand-in for the Facebook SDK's callback manager (see com.facebook.login.LoginManager). The
 * stand-in sign-in opens no Facebook screen, so there is never an activity result of its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
