/*
 * Turns pushed dialog JSON into an on-screen button dialog. receiveDialog may swap in a stored
 * sticky copy, then processDialog drops expired or over-limit dialogs and starts a thread that
 * waits an optional delay and calls showButtonDialog. That method builds the buttons and their
 * labels, and showAndroidDialog posts the native dialog to the main thread. A click runs the
 * matching button's actions, and the static dialogThread lets a newer dialog interrupt the
 * previous delay thread.
 */
package app.dialog;

import push.NotificationHelper;
import app.util.Logger;
import app.util.Utility2;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DialogManager {

    /**
     * Holds the latest delay-then-show thread and is replaced by each processDialog call that
     * passes the expiry and limit checks.
     */
    public static Thread dialogThread;


    public static void logMessage(final String s) {
        Logger.log("DialogBoxManager >>> " + s);
    }

    public static void processDialog(final JSONObject dialog) {
        logMessage("processDialog(" + dialog + ")");
        if (dialog == null) {
            return;
        }

        try {
            // If either check is true, processing ends here, so no thread is started and any
            // earlier dialogThread keeps running.
            boolean isSeen = NotificationHelper.isExpired(dialog, "dialog", true);
            boolean isSent = NotificationHelper.isLaunchLimitReached(dialog, "dialog", true);
            if (isSeen || isSent) {
                return;
            }

            try {
                // Only a thread that is still alive is interrupted, and the new thread is started
                // in either case.
                if (dialogThread != null && dialogThread.isAlive()) {
                    dialogThread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialogThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The delay is a string of milliseconds, e.g. "1500" waits 1.5 s. A
                        // missing or non-numeric value throws, and the dialog is then shown
                        // without waiting.
                        int delay = Integer.parseInt(dialog.getString("delay"));
                        Utility2.sleepMillis(delay);
                    } catch (Exception ignored) {

                    }

                    try {
                        showButtonDialog(dialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialogThread.start();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void receiveDialog(JSONObject dialog) {
        logMessage("receivedNewDialog(" + dialog + ")");
        try {
            final String type = dialog.getString("notification_type");
            JSONObject value = null;

            if (type.equals("STICKY")) {
                // a stored dialog with the same signature is reused, otherwise the new one is stored
                try {
                    if (Utility2.getExtensionString("dialog", null) != null) {
                        value = new JSONObject(Utility2.getExtensionString("dialog", null));

                        // Example: if the stored signature is "a" and the incoming one is "b", the
                        // stored copy is cleared, value becomes null, and the incoming dialog is
                        // stored and shown.
                        if (!value.getString("signature").equals(dialog.getString("signature"))) {
                            NotificationHelper.clearStoredNotification("dialog");
                            value = null;
                        }
                    }

                    if (value == null) {
                        Utility2.putExtensionString("dialog", dialog.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.equals("NON-STICKY")) {

            }
            try {
                // Types other than STICKY show the incoming dialog unchanged. A STICKY dialog
                // whose stored signature matches shows the stored copy instead.
                processDialog(value != null ? value : dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The runnable captures the arguments, so the dialog is built on the main thread whichever
     * thread calls this.
     */
    public static void showAndroidDialog(int dialogID, String title, String msg, String[] buttons, final DialogResultListener resultListener) {
        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AndroidDialogbox(dialogID, title, msg, buttons, resultListener).show();
            }
        });
    }

    public static void showButtonDialog(final JSONObject dialog) {
        logMessage("startURLOnUIThread(" + dialog + ")");
        // These defaults stay in place when "title" or "body" is absent.
        String title = "Example Studio";
        String body = "";
        try {
            title = dialog.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            body = dialog.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogButton[] buttons = null;
        try {
            // Buttons keep their JSON order, so buttonNames[i] and buttons[i] describe the same
            // button and the clicked index maps back correctly.
            JSONArray array = dialog.getJSONArray("buttons");
            buttons = new DialogButton[array.length()];

            for (int i = 0; i < array.length(); i++) {
                try {
                    buttons[i] = new DialogButton(array.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // When "buttons" is absent or not an array, a single OK button is used instead, with
            // one dismiss action on the ui thread.
            try {
                buttons = new DialogButton[]{new DialogButton(new JSONObject("{" +
                        "            \"text\": \"OK\"," +
                        "            \"actions\": [" +
                        "                {" +
                        "                    \"type\": \"dismiss\"," +
                        "                    \"thread\": \"ui\"" +
                        "                }" +
                        "            ]" +
                        "        }"))};
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        String[] buttonNames = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            buttonNames[i] = buttons[i].text;
        }

        // A final alias is needed because buttons is reassigned above, and the anonymous listener
        // can capture only final or effectively final locals.
        final DialogButton[] buttonsCopy = buttons;

        showAndroidDialog(-1, title, body, buttonNames, new DialogResultListener() {
            @Override
            public void onButtonClicked(int dialogID, int index, Runnable[] actions) {
                // The index picks the DialogButton whose JSON actions are then run.
                buttonsCopy[index].runActions();
            }
        });
    }
}
