// Stand-in for the support library's Application base class: the framework Application as is.
package android.support.b;

import android.app.Application;

public class b extends Application {
}
