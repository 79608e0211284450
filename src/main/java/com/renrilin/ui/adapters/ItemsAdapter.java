/*
 * A generic base adapter for a list of items with a replaceable filter step. Rows are read from
 * filteredItemsList, which starts as the same list as itemsList. After each change to itemsList,
 * the filter is re-run with the last constraint it saw, and publishResults swaps in the new
 * filtered list. Subclasses supply createView and bindView, which getView calls in that order, and
 * may override performFiltering to narrow the list.
 */
package com.renrilin.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.renrilin.R;
import com.renrilin.statics.AppData;

import java.util.List;

public abstract class ItemsAdapter<T> extends BaseAdapter implements Filterable {

  protected Resources resources;
  protected LayoutInflater inflater;
  /**
   * Source list; every read for display goes through filteredItemsList instead.
   */
  protected List<T> itemsList;
  protected List<T> filteredItemsList;
  protected Context context;
  protected float density;
  protected boolean isTablet;
  private Filter filter;
  protected int itemListId;
  private int screenWidth;


  private AppData appData;

  public ItemsAdapter(Context context, List<T> itemList) {
    init(context, itemList);
  }

  private void init(Context context, List<T> itemList) {
    itemsList = itemList;
    // Both fields point to the same list until the first filter pass publishes a result.
    filteredItemsList = itemsList;
    this.context = context;
    resources = context.getResources();
    density = resources.getDisplayMetrics().density;
    inflater = LayoutInflater.from(context);
    itemListId = R.id.list_item_id;
    screenWidth = resources.getDisplayMetrics().widthPixels;
    filter = new ItemsFilter();
    appData = new AppData(context);
  }

  /**
   * Android's Filter runs performFiltering on a worker thread and publishResults on the UI thread.
   * The filtered list therefore updates after this method returns, and the first notify redraws
   * with the old filtered list.
   */
  public void setItemsList(List<T> list) {
    itemsList = list;
    notifyDataSetChanged();
    filterItemsAndUpdate();
  }

  protected void filterItemsAndUpdate() {
    ItemsFilter itemsFilter = (ItemsFilter) getFilter();
    itemsFilter.filter();
  }

  /**
   * Clears the list object in place, so the list the caller passed in is emptied too, before the
   * field is dropped.
   */
  public void clearAll() {
    if (itemsList != null) {
      itemsList.clear();
      itemsList = null;
      notifyDataSetChanged();
      filterItemsAndUpdate();
    }
  }

  @Override
  public int getCount() {
    // A null filtered list counts as empty.
    return filteredItemsList == null ? 0 : filteredItemsList.size();
  }

  @Override
  public T getItem(int position) {
    return filteredItemsList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they are not stable across filtering or removal.
    return position;
  }

  public void remove(T item) {
    // Uses the list's equals-based remove, and refreshes only when something was removed.
    if (itemsList.remove(item)) {
      notifyDataSetChanged();
      filterItemsAndUpdate();
    }
  }

  @Override
  public View getView(int pos, View view, ViewGroup parent) {
    // A new row is created only when there is no recycled view, and bindView runs on every call.
    if (view == null) {
      view = createView(parent);
    }
    bindView(filteredItemsList.get(pos), pos, view);
    return view;
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  protected abstract View createView(ViewGroup parent);

  protected abstract void bindView(T uiItem, int pos, View view);

  /**
   * The default passes the whole list through, ignoring the constraint.
   */
  protected List<T> performFiltering(CharSequence constraint) {
    return itemsList;
  }

  private class ItemsFilter extends Filter {

    /**
     * Remembers the most recent constraint so filter() can re-run with it after data changes.
     */
    public CharSequence lastFilterSequence;

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

      FilterResults filterResults = new FilterResults();

      List<T> resultsList = ItemsAdapter.this.performFiltering(constraint);

      filterResults.values = resultsList;
      filterResults.count = resultsList.size();
      lastFilterSequence = constraint;

      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      filteredItemsList = (List) results.values;
      notifyDataSetChanged();
    }

    /**
     * Re-filters with the last constraint, which is null before any filtering.
     */
    public void filter() {
      filter(lastFilterSequence);
    }
  }

  public AppData getAppData() {
    return appData;
  }

}
