/*
 * Opens an email through StoreIntentHelper.sendEmail, with address, subject and text read from
 * string resources through the application context's Resources.
 */
package com.mivorio.dev677982.app698301;

import android.content.Context;
import android.content.res.Resources;

public class Email25106 {
  public void runIntent(Context context) {
    Resources appResources = context.getApplicationContext().getResources();
    StoreIntentHelper.sendEmail(
            context,
            appResources.getString(R.string.Email25106_address),
            appResources.getString(R.string.Email25106_subject),
            appResources.getString(R.string.Email25106_text));
  }
}
