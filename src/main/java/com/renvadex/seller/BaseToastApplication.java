/*
 * An empty Application subclass that SellerOfficeApplication extends.
 */
package com.renvadex.seller;

import android.app.Application;

public class BaseToastApplication extends Application {
}
