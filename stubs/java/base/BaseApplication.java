// Stand-in for the Flutter embedding's FlutterApplication (not served by any registry): a plain Application for the app to extend.
package base;

import android.app.Application;

/** The Application the app's own App extends; it adds nothing. */
public class BaseApplication extends Application {
}
