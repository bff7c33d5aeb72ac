/*
 * Lists mobile cards, each showing its amount and a half-masked code, with share, copy and
 * reveal-toggle buttons per row. The reveal state is kept on each view holder, not on the card, so
 * a bind resets the row to the masked form and the toggle switches that row between the masked and
 * full code. Share and copy pass the unmasked code to app utilities together with the adapter's
 * context.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.MobileCard;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import production.easy.customer.R;

public class MobileCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final Context context;
  /**
   * The constructor replaces this with its argument, which may be null; getItemCount counts null
   * as no rows.
   */
  private List<MobileCard> cards = new ArrayList<>();

  public MobileCardAdapter(Context context, List<MobileCard> cardsNew) {
    this.cards = cardsNew;
    this.context = context;
  }

  public class MobileCardViewHolder extends RecyclerView.ViewHolder {
    public TextView headerText, numberText;
    public ImageButton copyButton, toggleButton, shareButton;
    public View parentLayout;
    /**
     * The flag lives on the holder; each bind clears it, as the row then shows the masked code.
     */
    private boolean revealed = false;

    public MobileCardViewHolder(View v) {
      super(v);
      headerText = v.findViewById(R.id.mobcard_header_text_view);
      numberText = v.findViewById(R.id.mobcard_number_text_view);
      copyButton = v.findViewById(R.id.copy_mobilecard_image_view);
      toggleButton = v.findViewById(R.id.show_hide_btn);
      shareButton = v.findViewById(R.id.bt_share);
      parentLayout = v.findViewById(R.id.lyt_parent);
    }

  }

  private void onShareClick(MobileCard card, View v){
    AppUtils.share(card.getCardCode(), "Mobile Card", context);
  }

  private void onCopyClick(MobileCard card, View v){
    AppUtils.copyToClipboard(card.getCardCode(), context);
  }

  /**
   * The method acts only through the holder it receives, so it changes just the tapped row. On a
   * freshly bound row the first tap finds revealed false, shows the full code and sets the flag
   * true; a second tap masks the code again.
   */
  private static void onToggleVisibility(MobileCardViewHolder holder,MobileCard card, View v) {
    boolean isRevealed;
    if(holder.revealed) {
      isRevealed = false;
      holder.numberText.setText(AppUtils.maskHalf(card.getCardCode()));
    } else {
      isRevealed = true;
      holder.numberText.setText(card.getCardCode());
    }
    holder.revealed = isRevealed;
  }

  @Override
  public int getItemCount() {
    return cards == null ? 0 : cards.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    // Only holders of this adapter's own type are filled; any other holder is left as it is.
    if (holder instanceof MobileCardViewHolder) {
      MobileCardViewHolder h = ((MobileCardViewHolder) holder);
      final MobileCard card = cards.get(position);
      System.out.println("amount: "+card.getAmount());
      System.out.println("card: "+AppUtils.maskHalf(card.getCardCode()));
      // The amount fills the format placeholder in the mobile card string resource.
      h.headerText.setText(context.getResources().getString(R.string.birr_mobile_card, card.getAmount()));
      h.numberText.setText(AppUtils.maskHalf(card.getCardCode()));
      // A recycled holder may still be revealed from another card, so the flag is cleared along
      // with the masked text.
      h.revealed = false;
      h.shareButton.setOnClickListener(v -> onShareClick(card, v));
      h.copyButton.setOnClickListener(v -> onCopyClick(card, v));
      // Each listener captures this position's card, and rebinding replaces them with listeners
      // for the new card.
      h.toggleButton.setOnClickListener(v -> onToggleVisibility(h,card, v));
    }
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_card, parent, false);
    return new MobileCardViewHolder(v);
  }
}
