/*
 * Holds app-wide settings as public static fields that are not final, so any code can read them or
 * reassign them at runtime.
 */
package app.config;

public class AppInfo {
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.examplestudio.camera&hl=en";
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example+Studio";
    public static int maxSize = 644;
    public static String featureTitle = "Remove Object From Photo";
    public static String blogUrl = "https://examplestudio.example/";
    public static String appName = "Beauty Camera";
    public static String developerName = "Example Studio";
}
