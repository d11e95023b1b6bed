/*
 * Holds a fixed list of tab fragments and their titles for a ViewPager, and uses the pager's
 * refresh pass to push one-off commands into those fragments. Callers set a pending flag, or move
 * a stage from -1 to 0, and then call notifyDataSetChanged. The pager then calls getItemPosition
 * for each fragment it holds, which invokes methods chosen by the callback interface the fragment
 * implements and consumes the pending state. The base position result is returned, so fragments
 * stay in place.
 */
package com.selletec.flexicash.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selletec.flexicash.ViewModel.contracts.ViewContracts;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

  /**
   * fragments and titles are parallel lists: addFragment appends to both, so index i in one
   * matches index i in the other.
   */
  List<Fragment> fragments = new ArrayList<>();
  List<String> titles = new ArrayList<>();
  /**
   * These flags are shared by all tabs, and the first fragment of the matching kind visited in a
   * pass clears its flag, so one request reaches at most one fragment.
   */
  private boolean needsRefresh = false;
  private boolean needsSelection = false;
  private boolean needsUpdate = false;
  private boolean needsStart = false;
  // Stage values: -1 not requested, 0 first load pending, 1 first load done
  private int introStage = -1;
  /**
   * A stage only moves forward; calling startPlay twice still yields one onDialogDismissed over
   * the adapter's life.
   */
  private int playStage = -1;
  private int detailStage = -1;
  private int summaryStage = -1;
  private int actionStage = -1;

  int currentIndex = 0;

  public TabPagerAdapter(FragmentManager fr) {
    super(fr);
  }

  @Override
  public Fragment getItem(int position) {
    // FragmentPagerAdapter calls this only when it does not already hold a fragment for the
    // position, so the prebuilt instance is handed out.
    return fragments.get(position);
  }

  public void addFragment(Fragment fragment, String title) {
    fragments.add(fragment);
    titles.add(title);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }

  public void requestRefresh(){
    // The flag is set before the refresh pass so that getItemPosition sees it during that same
    // pass.
    needsRefresh = true;
    notifyDataSetChanged();
  }

  public void requestUpdate(){
    needsUpdate = true;
    notifyDataSetChanged();
  }

  public void requestReset(){
    needsSelection = true;
    notifyDataSetChanged();
  }

  public void startIntro(){
    // Only the first call advances the stage and triggers a pass; later calls do nothing.
    if(introStage == -1){
      introStage = 0;
      notifyDataSetChanged();
    }
  }

  public void startDetail(){
    if(detailStage == -1){
      detailStage = 0;
      notifyDataSetChanged();
    }
  }

  public void startActionStage(){
    if(actionStage == -1){
      actionStage = 0;
      notifyDataSetChanged();
    }
  }

  public void startPlay(){
    if(playStage == -1){
      playStage = 0;
      notifyDataSetChanged();
    }
  }

  public void startSummary(){
    if(summaryStage == -1){
      summaryStage = 0;
      notifyDataSetChanged();
    }
  }

  @Override
  public int getItemPosition(Object object){
    // Branch order matters: a fragment that implements several interfaces is handled only by the
    // first branch that matches.
    if(object instanceof ViewContracts.ErrorCallbacks){
      ViewContracts.ErrorCallbacks current = (ViewContracts.ErrorCallbacks) object;
      // Error-callback fragments get onErrorShown and then onErrorDismissed on every pass,
      // whatever the flags say.
      current.onErrorShown();
      current.onErrorDismissed();
      if(needsSelection) {
        needsSelection = false;
      }
      if(needsStart) {
        current.showErrorCode(this.currentIndex);
        needsStart = false;
      }
    } else if(object instanceof ViewContracts.ProfileCallbacks){
      ViewContracts.ProfileCallbacks current = (ViewContracts.ProfileCallbacks) object;
      current.onProfileSaved();
      current.onProfileError();
      current.onProfileCancel();
      if(introStage == 0){
        current.onProfileStart();
        introStage++;
      }
    } else if(object instanceof ViewContracts.PaymentCallbacks){
      // onPaymentStart runs before showUserInfo, and only on the pass after requestRefresh.
      if(needsRefresh){
        ((ViewContracts.PaymentCallbacks) object).onPaymentStart();
        needsRefresh = false;
      }
      ViewContracts.PaymentCallbacks current = (ViewContracts.PaymentCallbacks) object;
      current.showUserInfo();
      if(actionStage == 0){
        current.onPaymentDone();
        actionStage++;
      }
    } else if(object instanceof ViewContracts.ListCallbacks){
      ViewContracts.ListCallbacks current = (ViewContracts.ListCallbacks) object;
      current.onListLoaded();
      if(summaryStage == 0){
        current.onListCleared();
        summaryStage++;
      }
    } else if (object instanceof ViewContracts.LoginCallbacks){
      ViewContracts.LoginCallbacks current = (ViewContracts.LoginCallbacks) object;
      // Login fragments reload these five parts on every pass, and loadBannerAd is added only
      // once, after startDetail.
      current.updateBalanceCards();
      current.setDefaultHints();
      current.hideInputLayout();
      current.bindWithdrawMessages();
      current.loadPaymentMethods();
      if(detailStage == 0){
        current.loadBannerAd();
        detailStage++;
      }
    }else if (object instanceof ViewContracts.DialogCallbacks){
      if(needsUpdate){
        ((ViewContracts.DialogCallbacks) object).onDialogShown();
        needsUpdate = false;
      }
      if(playStage == 0){
        ((ViewContracts.DialogCallbacks) object).onDialogDismissed();
        playStage++;
      }
    }
    // The base PagerAdapter reports the position as unchanged, so the pager keeps each fragment
    // rather than recreating it.
    return super.getItemPosition(object);
  }
}
