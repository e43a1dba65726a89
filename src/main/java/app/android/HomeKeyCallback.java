package app.android;

/**
 * Called from HomeKeyListener's receiver only when a callback has been set.
 */
public interface HomeKeyCallback
{
    //Callback for when the "Home" button is pressed
    public void onHomePressed();

    //Callback for when the "Recent Apps" button is pressed
    public void onRecentAppsPressed();

}//class over...
