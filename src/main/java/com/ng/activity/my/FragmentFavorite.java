/*
 * Shows the signed-in user's favorites in a pull-to-refresh list and lets the user select entries
 * for deletion or open one in the player. Every view reads one in-memory list; refreshes clear it
 * and refill it in place, and reset() then updates the empty-state view and redraws. An item's
 * select flag drives both the checkboxes and the fragment's edit mode, which stays on only while
 * at least one item is selected. Selection can change by tapping a row, the row's more or checkbox
 * icon, or dragging a finger over the slide_select view. Deletion goes through a confirmation
 * dialog and then reloads the locally stored list.
 */
package com.ng.activity.my;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.data.manager.AccountManager;
import com.ng.data.manager.FavoriteManager;
import com.ng.data.manager.PlayerManager;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.FavoriteInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ql.app.alert.AlertDialog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.views.listview.QLXListView;

import smc.ng.ydtv.a.R;

public class FragmentFavorite extends BaseFragment implements AdapterView.OnItemClickListener, QLXListView.IXListViewListener {

    private BaseAdapter adapter;
    private View contentView;
    private QLXListView mListView;
    private QLAsyncImage imageLoader;
    /**
     * Shared by the adapter, the touch handler and the click handlers; it is final and only
     * refilled with clear/addAll, so the adapter always sees the current contents.
     */
    private final List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView builds the adapter whose getView uses it.
        imageLoader = new QLAsyncImage(getActivity());
    }

    private void initSlideView() {
        slideView = contentView.findViewById(R.id.slide_select);
        slideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Subtracting one turns a ListView position into an index into list; a
                        // result below zero or past the end is ignored. For example, touching the
                        // row at position 3 toggles list index 2.
                        point = mListView.pointToPosition((int) event.getX(), (int) event.getY()) - 1;
                        if (point >= 0 && point < list.size()) {
                            list.get(point).setSelect(!list.get(point).isSelect());
                            updateEditStatus();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        point = mListView.pointToPosition(x, y) - 1;
                        // Comparing with oldPoint keeps a drag that stays on one row from toggling
                        // it again on every move event; dragging over rows 2, 2, 3 toggles row 2
                        // once and then row 3.
                        if (point >= 0 && point < list.size() && point != oldPoint) {
                            list.get(point).setSelect(!list.get(point).isSelect());
                            updateEditStatus();
                        }
                        // Scroll the list when dragging near the top or bottom edge
                        int position = mListView.getFirstVisiblePosition();
                        // A 40-pixel band at each edge scrolls the list by one row while dragging;
                        // with a slide view 800 pixels high, y above 760 scrolls down and y below
                        // 40 scrolls up.
                        if (y < 40) {
                            if (point > 0) {
                                position--;
                                mListView.setSelection(position);
                                list.get(position).setSelect(list.get(position).isSelect());
                                updateEditStatus();
                            }
                        } else if (y > slideView.getHeight() - 40) {
                            // Only scrolls down while the finger is over a real row that is not
                            // the last one.
                            if (point >= 0 && point < list.size() && point < list.size() - 1) {
                                position++;
                                mListView.setSelection(position);
                                list.get(position).setSelect(list.get(position).isSelect());
                                updateEditStatus();
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    default:
                        break;
                }
                // Stored on every event, including ACTION_UP, so the next drag compares against
                // the last row touched.
                oldPoint = point;
                return true;
            }
        });
    }

    /**
     * Turns edit mode on exactly when any item is selected, then redraws so the checkboxes and
     * more icons switch visibility.
     */
    private void updateEditStatus() {
        setEditStatus(false);
        for (FavoriteInfo data : list) {
            if (data.isSelect()) {
                setEditStatus(true);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.my_activity_fragment, null);
        mListView = (QLXListView) contentView.findViewById(R.id.listview);
        adapter = new BaseAdapter() {

            // One listener serves every row; the row index comes from the view tag that getView
            // sets each time it binds a row.
            private final View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    FavoriteInfo data = getItem(position);
                    switch (v.getId()) {
                        case R.id.more:
                            // Tapping more enters edit mode with that row already selected.
                            FragmentFavorite.this.setEditStatus(true);
                            data.setSelect(true);
                            notifyDataSetChanged();
                            break;
                        case org.ql.weibo.R.id.checkbox:
                            // Edit mode is cleared first and turned back on only if some item is
                            // still selected after the toggle, so clearing the last checkbox
                            // leaves edit mode.
                            FragmentFavorite.this.setEditStatus(false);
                            data.setSelect(!data.isSelect());
                            for (FavoriteInfo data2 : list)
                                if (data2.isSelect()) {
                                    FragmentFavorite.this.setEditStatus(true);
                                    break;
                                }
                            notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            };

            @SuppressWarnings("unchecked")
            @Override
            public View getView(final int position, View v, ViewGroup parent) {
                final FavoriteInfo data = getItem(position);
                HashMap<String, View> tagView;
                // Recycled rows keep their child views in a map stored as the row's tag; a new row
                // is inflated when no view is given or its tag is missing.
                if (v == null || (tagView = (HashMap<String, View>) v.getTag()) == null) {
                    v = View.inflate(getActivity(), R.layout.favorite_item, null);
                    tagView = new HashMap<String, View>();
                    tagView.put("icon", v.findViewById(org.ql.weibo.R.id.icon));
                    tagView.put("name", v.findViewById(R.id.name));
                    tagView.put("type", v.findViewById(R.id.type));
                    tagView.put("more", v.findViewById(R.id.more));
                    tagView.put("checkbox", v.findViewById(org.ql.weibo.R.id.checkbox));
                    v.setTag(tagView);
                }
                TextView name = (TextView) tagView.get("name");
                TextView type = (TextView) tagView.get("type");
                final ImageView more = (ImageView) tagView.get("more");
                final ImageView icon = (ImageView) tagView.get("icon");
                final ImageView checkbox = (ImageView) tagView.get("checkbox");

                name.setText(data.getContentName());
                type.setText(FavoriteManager.contentTypeAsString(data.getContentType()));
                // In edit mode each row shows its checkbox and hides more; outside it the reverse.
                more.setVisibility(getEditStatus() ? View.GONE : View.VISIBLE);
                more.setTag(position);
                more.setOnClickListener(click);
                checkbox.setVisibility(getEditStatus() ? View.VISIBLE : View.GONE);
                checkbox.setTag(position);
                checkbox.setOnClickListener(click);
                checkbox.setImageResource(data.isSelect() ? R.drawable.my_checkbox_on : R.drawable.my_checkbox_off);
                // The URL stored as a tag lets the callback check that a recycled row still shows
                // the same item before setting the bitmap.
                icon.setTag(data.getHorizontalPic());
                if (TextUtils.isEmpty(data.getHorizontalPic())) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    // The broken-image placeholder stays until the async load delivers a bitmap; a
                    // null bitmap leaves it in place.
                    icon.setImageResource(R.drawable.img_broken_large);
                    imageLoader.loadImage(data.getHorizontalPic(), new QLAsyncImage.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            if (bitmap != null) {
                                if (icon.getTag() != null && icon.getTag().equals(imageUrl)) {
                                    icon.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                }

                return v;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public FavoriteInfo getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // onLoadMore is empty, so only pull-to-refresh feeds this list.
        mListView.setPullLoadEnable(false, true);
        mListView.setXListViewListener(this);
        initSlideView();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the locally stored list, which also leaves edit mode through
        // reset().
        onRefresh(true);
    }

    /**
     * Ends any running refresh or load-more animation, shows the empty-state view when list is
     * empty, leaves edit mode and redraws; every refresh path ends here.
     */
    private void reset() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (list.size() < 1) {
            contentView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            ((ImageView) contentView.findViewById(R.id.nodataImage)).setImageResource(R.drawable.nodata_favorite);
            ((TextView) contentView.findViewById(R.id.nodateText)).setText("您还没收藏任何东西！");
        } else
            contentView.findViewById(R.id.nodata).setVisibility(View.GONE);
        setEditStatus(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public synchronized void onRefresh() {
        onRefresh(false);
    }

    /**
     * With no signed-in user the current list is kept and only reset; isLocal reads the stored
     * favorites synchronously, otherwise the list is replaced when the asynchronous callback runs.
     */
    public synchronized void onRefresh(boolean isLocal) {
        UserInfo user = AccountManager.getInstance().getUserInfo();
        if (user == null)
            reset();
        else if (isLocal) {
            List<FavoriteInfo> reply = FavoriteManager.getInstance().getFavoriteList(user.getId(), 56);
            list.clear();
            list.addAll(reply);
            reset();
        } else {
            FavoriteManager.getInstance().getFavoriteList(getActivity(), user.getId(), 56, new Listener<Boolean, List<FavoriteInfo>>() {

                @Override
                public void onCallBack(Boolean status, List<FavoriteInfo> reply) {
                    mListView.stopRefresh();
                    list.clear();
                    list.addAll(reply);
                    reset();
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from getItemId, which returns the adapter index, so it indexes list
        // directly.
        FavoriteInfo data = list.get((int) id);
        // In edit mode a row tap toggles its selection with the same any-selected rule as the
        // checkbox; otherwise it starts playback of that content.
        if (getEditStatus()) {
            setEditStatus(false);
            data.setSelect(!data.isSelect());
            for (FavoriteInfo data2 : list)
                if (data2.isSelect()) {
                    setEditStatus(true);
                    break;
                }
            adapter.notifyDataSetChanged();
        } else {
            PlayerManager.play(getActivity(), data.getContentType(), data.getContentId(), 1);
        }
    }

    @Override
    public void delete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("温馨提示");
        alert.setMessage("是否确定删除？");
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Gathers every selected item when the user confirms; if none is selected an empty
                // list is still passed to delete.
                List<FavoriteInfo> delList = new ArrayList<FavoriteInfo>();
                for (FavoriteInfo data : list)
                    if (data.isSelect())
                        delList.add(data);
                getActivity().showDialog(1);
                FavoriteManager.getInstance().delete(getActivity(), delList, new Listener<ResultInfo, Void>() {
                    @Override
                    public void onCallBack(ResultInfo status, Void reply) {
                        // The dialog shown before the request is removed first, whether or not the
                        // delete succeeded.
                        getActivity().removeDialog(1);
                        if (status.isSuccess()) {
                            Toast.makeText(getActivity(), "清理完成", Toast.LENGTH_LONG).show();
                        } else {
                            // Shows the server's message when it has one, otherwise a generic
                            // failure text.
                            Toast.makeText(getActivity(), !TextUtils.isEmpty(status.getMsg()) ? status.getMsg() : "清理失败", Toast.LENGTH_LONG).show();
                        }
                        // The stored list is reloaded after success or failure, so the screen
                        // reflects what remains and edit mode is cleared.
                        onRefresh(true);
                    }
                });
            }
        });
        alert.setNegativeButton("取消", null);
        alert.show();
    }

    @Override
    public void notifyDataSetChanged() {
        // Lets callers redraw the list after changing select flags outside this fragment.
        adapter.notifyDataSetChanged();
    }

}
