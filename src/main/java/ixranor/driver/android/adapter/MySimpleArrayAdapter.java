/*
 * Android list adapter that builds rows from R.layout.rowlayout, each with a label from values
 * and, optionally, an icon, an enabled flag and a visibility flag from parallel arrays indexed by
 * the same position. getView applies all of these to every row it builds, while isEnabled and
 * areAllItemsEnabled answer the list from enableds alone. setEnabled and setVisible only change
 * the arrays, so a change shows once the row is built again.
 */
package ixranor.driver.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixranor.driver.android.R;

public class MySimpleArrayAdapter extends ArrayAdapter<String> {
  private final Context context;
  private final String[] values;
  private final int[] icons;
  private final Boolean[] enableds;
  private final Boolean[] visibles;
  /**
   * Holds the last row built for each position. Only the two constructors that take icons allocate
   * it, so with the first constructor nothing is recorded.
   */
  private View[] views;

  private int prueba = 2;

  /**
   * With no optional arrays, every row shows only its text and is always enabled and visible.
   */
  public MySimpleArrayAdapter(Context context, String[] values) {
    super(context, R.layout.rowlayout, values);
    this.context = context;
    this.values = values;
    this.icons = null;
    this.enableds = null;
    this.visibles = null;
  }

  public MySimpleArrayAdapter(Context context, String[] values, int[] icons) {
    super(context, R.layout.rowlayout, values);
    this.context = context;
    this.values = values;
    this.icons = icons;
    this.enableds = null;
    this.visibles = null;
    views = new View[this.values.length];
  }

  public MySimpleArrayAdapter(Context context, String[] values, int[] icons, Boolean[] enableds, Boolean[] visibles) {
    super(context, R.layout.rowlayout, values);
    this.context = context;
    this.values = values;
    this.icons = icons;
    this.enableds = enableds;
    this.visibles = visibles;
    views = new View[this.values.length];
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new row is inflated on every call and convertView is never reused. Passing parent with
    // false gives the row its layout parameters without attaching it.
    View rowView = inflater.inflate(R.layout.rowlayout, parent, false);
    TextView textView = (TextView) rowView.findViewById(R.id.label);
    ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
    textView.setText(values[position]);
    if ( icons != null ) imageView.setImageResource(icons[position]);

    if ( views != null ) this.views[position] = rowView;

    if ( enableds != null && !enableds[position] ) {
      textView.setEnabled(false);
      imageView.setEnabled(false);
      rowView.setEnabled(false);
    } else {
      textView.setEnabled(true);
      imageView.setEnabled(true);
      rowView.setEnabled(true);
    }

    if ( visibles != null && !visibles[position] ) {
      textView.setVisibility(View.GONE);
      imageView.setVisibility(View.GONE);
      rowView.setVisibility(View.GONE);
    } else {
      textView.setVisibility(View.VISIBLE);
      imageView.setVisibility(View.VISIBLE);
      rowView.setVisibility(View.VISIBLE);
    }


    return rowView;
  }

  @Override
  public boolean isEnabled(int position) {
    // A null enableds means every row is selectable; otherwise the flag array must be at least as
    // long as values.
    if ( enableds == null ) return true;
    return enableds[position];
  }

  @Override
  public boolean areAllItemsEnabled() {
    if ( enableds != null ) for ( Boolean enabled : enableds ) if ( !enabled ) return false;
    return true;
  }

  public void setEnabled(int position, Boolean isEnabled) {
    if ( enableds != null ) enableds[position] = isEnabled;
  }

  public void setVisible(int position, Boolean isVisible) {
    if ( visibles != null ) {
      visibles[position] = isVisible;
    }
  }

  public String getValue(int position){
    return values[position];
  }

}
