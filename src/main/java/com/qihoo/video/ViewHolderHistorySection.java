/*
 * Holds the position, icon and label views of one history section header.
 */
package com.qihoo.video;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderHistorySection
{
	int position;
	ImageView icon;
	TextView textLabel;
}
