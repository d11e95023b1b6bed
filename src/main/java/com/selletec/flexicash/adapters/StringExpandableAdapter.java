/*
 * Feeds an ExpandableListView whose headers are plain strings, each used directly as the map key
 * for that group's WithdrawalData rows. Rows render an entry's account-name string as HTML in a
 * WebView. A row may also show an image with a label, fetched or picked from bundled drawables,
 * and a button on the last row of a verified group that sends a target string to the ActivityView.
 * Ids are positions and are reported as not stable.
 */
package com.selletec.flexicash.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.contracts.ActivityView;
import com.selletec.flexicash.ViewModel.withdrawal.WithdrawalData;
import com.selletec.flexicash.helper.VolleySingleton;

import java.util.HashMap;
import java.util.List;

public class StringExpandableAdapter extends BaseExpandableListAdapter {
  private Context context;
  private List<String>  groups;
  /**
   * Every string in groups must be a key here, since getChild and getChildrenCount read the list
   * without checking for it.
   */
  private HashMap<String, List<WithdrawalData>> childrenByGroup;
  ActivityView navigator;

  public StringExpandableAdapter(Context context, List<String> groups, HashMap<String, List<WithdrawalData>> childrenByGroup, ActivityView navigator) {
    this.context = context;
    this.groups = groups;
    this.childrenByGroup = childrenByGroup;
    this.navigator = navigator;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    // The header string is the map key itself, so two equal headers would show the same rows.
    return this.childrenByGroup.get(this.groups.get(groupPosition)).get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // The first row of every group gets id 0, so ids are unique only within one group.
    return childPosition;
  }

  /**
   * The labels "+6", "+5" and "+1" show a bundled drawable with a null URL, so nothing is fetched.
   * Other labels load url through the shared loader. The text must not be null for the switch.
   */
  private void bindImage(NetworkImageView image, String url, TextView textView, String text){
    textView.setText(text);
    ImageLoader imageLoader = VolleySingleton.getInstance(context).getImageLoader();
    switch(text) {
      case "+6":
        image.setDefaultImageResId(R.drawable.bonus);
        image.setImageUrl(null, imageLoader);
        break;
      case "+5":
        image.setDefaultImageResId(R.drawable.five);
        image.setImageUrl(null, imageLoader);
        break;
      case "+1":
        image.setDefaultImageResId(R.drawable.one);
        image.setImageUrl(null, imageLoader);
        break;
      default:
        image.setImageUrl(url, imageLoader);
        break;
    }
  }

  private void navigate(String target, View view){
    // Each target string maps to exactly one navigator call, and unmatched strings leave the
    // screen as it is.
    switch(target) {
      case "refer":
        navigator.openReferDialog();
        break;
      case "home":
        navigator.openHomePage();
        break;
      case "sliding_panel":
        navigator.openSlidingPanel();
        break;
      case "join_group":
        navigator.joinGroup();
        break;
    }
  }

  @Override
  public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, final ViewGroup parent) {
    WithdrawalData selectedData = (WithdrawalData) getChild(groupPosition, childPosition);
    // The account name is the HTML body, and isVerified decides whether a button may appear.
    String description = selectedData.getAccountName();
    boolean hasAction = selectedData.isVerified();
    // Recycled rows carry the last row's visibility and listener, so the steps below reset both in
    // each branch.
    if(view == null) {
      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.childs, parent, false);
    }
    WebView childView = (WebView) view.findViewById(R.id.description);
    final Button action_button = (Button) view.findViewById(R.id.action);
    NetworkImageView image = (NetworkImageView)view.findViewById(R.id.imgvw);
    TextView imgtxt = (TextView)view.findViewById(R.id.imgtxt);
    LinearLayout imgLay = (LinearLayout)view.findViewById(R.id.imglay);
    String src = selectedData.getAccountNumber();
    // Only a non-null account number shows the image block; its label comes from the phone field
    // and also picks any bundled image.
    if(src != null){
      imgLay.setVisibility(View.VISIBLE);
      String text = selectedData.getPhone();
      bindImage(image, src, imgtxt, text);
    } else
      imgLay.setVisibility(View.GONE);
    // The button shows only on a group's last row whose entry is verified; for a group of 3, only
    // row 2 qualifies.
    if(hasAction && isLastChild){
      final String target = selectedData.getBankName();
      String caption = selectedData.getBranch();
      action_button.setVisibility(View.VISIBLE);
      action_button.setText(caption);
      // The bank-name value is captured now, and the click routes it through navigate.
      action_button.setOnClickListener(view1 -> navigate(target, view1));
    } else
      action_button.setVisibility(View.GONE);
    // The inline style scales images to at most 75% and iframes to at most 100% of the width, with
    // automatic height.
    childView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 75%;}iframe{display: inline;height: auto;max-width: 100%;}</style>" + description, "text/html; charset=utf-8", "UTF-8", null);
    // Text is shown at 80% of the default size.
    childView.getSettings().setTextZoom(80);
    return view;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Counts the rows for a header through the same map lookup that getChild uses.
    return this.childrenByGroup.get(this.groups.get(groupPosition)).size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return this.groups.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return this.groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
    String header = (String) getGroup(groupPosition);
    if(view == null) {
      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.header_expand, parent, false);
    }
    TextView groupView = (TextView) view.findViewById(R.id.header);
    groupView.setText(header);
    // Expanded headers get bold text and an up arrow at the end, and collapsed headers get normal
    // text and a down arrow. Both states are set because views are reused.
    int drawableSource = isExpanded ? R.drawable.uparrow : R.drawable.downarrow;
    if(isExpanded) groupView.setTypeface(null, Typeface.BOLD);
    else groupView.setTypeface(null, Typeface.NORMAL);
    groupView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableSource, 0);
    return view;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }
}
