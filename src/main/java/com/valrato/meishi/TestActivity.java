/*
 * An Activity subclass that adds nothing to its base class.
 */
package com.valrato.meishi;

import android.app.Activity;

 public class TestActivity extends Activity {

}
