/*
 * Shows one checkbox per language and keeps a caller-supplied list of selected language ids in
 * step with taps. Each bind checks the box from that id list, not from the language's own flag. A
 * click copies the box's new state into both the flag and the list.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.Language;

import java.util.ArrayList;
import java.util.List;

import production.easy.customer.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
  private final List<Language> languages;
  /**
   * The caller's list is changed in place, so the caller sees the selections without a separate
   * getter.
   */
  private final ArrayList<String> selectedIds;

  public LanguageAdapter(List<Language> list, ArrayList<String> ids) {
    this.languages = list;
    this.selectedIds = ids;
  }

  /**
   * Sets the Language's flag and selectedIds to the box's new state, so a rebind shows it.
   */
  private void toggleLanguage(Language l, View v) {
    l.setSelected(((CheckBox) v).isChecked());
    // Removal drops one entry equal to the language's id string.
    if (l.isSelected()) selectedIds.add(l.getId()); else selectedIds.remove(l.getId());
  }

  @Override
  public int getItemCount() {
    return languages.size();
  }

  @Override
  public void onBindViewHolder(LanguageViewHolder holder, int position) {
    Language l = languages.get(position);
    holder.checkBox.setText(l.getName());

    holder.checkBox.setOnClickListener(v -> toggleLanguage(l, v));

    // setChecked does not fire the click listener, so binding a recycled row never changes the
    // selection.
    holder.checkBox.setChecked(selectedIds.contains(l.getId()));
  }

  @Override
  public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
    return new LanguageViewHolder(view);
  }

  protected static class LanguageViewHolder extends RecyclerView.ViewHolder {
    CheckBox checkBox;

    LanguageViewHolder(View itemView) {
      super(itemView);
      checkBox = itemView.findViewById(R.id.cbSelectLanguage);
    }
  }
}
