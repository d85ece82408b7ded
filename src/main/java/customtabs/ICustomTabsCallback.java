/*
 * A binder interface for callbacks that declares nothing beyond IInterface.
 */
package customtabs;

import android.os.IInterface;

public interface ICustomTabsCallback extends IInterface {
}
