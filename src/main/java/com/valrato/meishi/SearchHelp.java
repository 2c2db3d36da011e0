/*
 * Declares private fields for a search form's text inputs and check boxes, with no methods.
 */
package com.valrato.meishi;

import android.widget.CheckBox;
import android.widget.EditText;

public class SearchHelp {
  
  private EditText cuisine;
  private EditText keyWord;
  private EditText street;
  private EditText landMark;
  private CheckBox isHot;
  private EditText spendingDown;
  private EditText spendingUp;
  private CheckBox hasWireless;
  private CheckBox hasTakeout;
  private CheckBox hasMidnightSnack;
  private CheckBox hasBox;
  private CheckBox hasCarpark;
  private CheckBox hasPOS;
  private CheckBox supportTongchiCard;

}
