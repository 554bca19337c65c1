/*
 * Base fragment for view-pager pages. It is subscribed to the event bus from onCreate until
 * onDestroy. It turns two named UI events into main-thread calls to the subclass's onPagerIdle and
 * onTabSelected.
 */
package app.ui.handler;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.event.UiEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class PagerFragment extends Fragment {

  public boolean pagerIdle = false;

  public PagerFragment() {
    // Required empty public constructor
  }

  public abstract void onTabSelected();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Pairs with the unregister in onDestroy. Events are delivered on the main thread while registered.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering here stops the bus from keeping or calling into a destroyed fragment.
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceive(UiEvent event) {
    // Event names are matched as exact strings, and any other name is ignored.
    if ("EventsToUI.MAIN_VIEW_PAGER_STATE_IDLE".equals(event.name)) {
      onPagerIdle();
    } else if ("EventsToUI.MAIN_VIEW_PAGER_TAB_SELECTED".equals(event.name)) {
      onTabSelected();
    }
  }

  public abstract void onPagerIdle();

}
