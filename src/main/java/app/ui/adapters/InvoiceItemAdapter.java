/*
 * Binds the caller's invoice lines to RecyclerView rows, one row per Invoice, with no click
 * handling.
 */
package app.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.Invoice;

import java.util.ArrayList;

import production.easy.customer.R;

/**
 * Invoice lines: title, an optional subtitle under it, and the price.
 */
public class InvoiceItemAdapter extends RecyclerView.Adapter<InvoiceItemAdapter.InvoiceViewHolder> {
    private final ArrayList<Invoice> invoices;

    public InvoiceItemAdapter(ArrayList<Invoice> invoices) {
        this.invoices = invoices;
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {
        Invoice invoice = invoices.get(position);
        holder.titleText.setText(invoice.getTitle());
        holder.subTitleText.setText(invoice.getSubTitle());
        // Visibility is set on every bind because rows are recycled: a row that showed a subtitle
        // must be hidden again when it is reused for a line without one. GONE, unlike INVISIBLE,
        // frees the subtitle's space, and TextUtils.isEmpty treats null and "" alike.
        holder.subTitleText.setVisibility(TextUtils.isEmpty(invoice.getSubTitle()) ? View.GONE : View.VISIBLE);
        // The price string is shown exactly as the model gives it; nothing here formats it.
        holder.priceText.setText(invoice.getPrice());
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false);
        return new InvoiceViewHolder(view);
    }

    protected static class InvoiceViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView subTitleText;
        TextView priceText;

        InvoiceViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvInvoiceTitle);
            subTitleText = itemView.findViewById(R.id.tvInvoiceSubTitle);
            priceText = itemView.findViewById(R.id.tvInvoicePrice);
        }
    }
}
