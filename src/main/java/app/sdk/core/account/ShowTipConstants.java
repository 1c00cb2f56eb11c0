/*
 * Holds string names for one stored file and two keys in it.
 */
package app.sdk.core.account;

public interface ShowTipConstants {

    String SHOW_TIP_FILE_NAME = "showTipFile";

    String SHOW_TIP_FIRST_KEY = "showTipFist";

    String IS_DONE_KEY = "isDone";
}
