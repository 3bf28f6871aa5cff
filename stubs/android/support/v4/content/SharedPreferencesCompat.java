/*
 * Stand-in for the Android support library's SharedPreferencesCompat: the member this app calls,
 * handed on to the platform's SharedPreferences.Editor.
 */
package android.support.v4.content;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {

    public static class EditorCompat {

        private static final EditorCompat instance = new EditorCompat();

        public static EditorCompat getInstance() {
            return instance;
        }

        /**
         * No commit fallback, unlike the library.
         */
        public void apply(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }
}
