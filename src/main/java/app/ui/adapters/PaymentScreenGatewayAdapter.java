/*
 * Shows payment gateway names in a list view, one text row per gateway, and reuses recycled rows
 * through a holder kept in each row's tag. getItem returns the gateway's name rather than the
 * gateway object.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.easy.customer.components.MyFontTextView;
import com.easy.customer.models.datamodels.PaymentGateway;

import java.util.ArrayList;

import production.easy.customer.R;

public class PaymentScreenGatewayAdapter extends BaseAdapter {
    private final ArrayList<PaymentGateway> gateways;
    private final LayoutInflater inflater;

    public PaymentScreenGatewayAdapter(Context context, ArrayList<PaymentGateway> gateways){
        this.gateways = gateways;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getItem(int i) {
        // A name string is returned, not the PaymentGateway, and every item id is 0, so rows are
        // told apart only by position.
        return gateways.get(i).getName();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentViewHolder holder;
        // The holder is stored in the tag on first inflation, so later binds of a recycled row
        // skip findViewById.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_payment_list, parent, false);
            holder = new PaymentViewHolder();
            holder.nameText = convertView.findViewById(R.id.tvPaymentName);
            convertView.setTag(holder);
        }else {
            holder = (PaymentViewHolder) convertView.getTag();
        }
        holder.nameText.setText(gateways.get(position).getName());
        return convertView;
    }

    private static class PaymentViewHolder {
        MyFontTextView nameText;

    }
}
