package com.easy.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.EmergencyContact;

import java.util.ArrayList;

import production.easy.customer.R;

/**
 * Emergency contact rows: name, phone, an "always share ride details" switch and a remove icon.
 * The switch shows the stored value (1 on); a flip by the user reports the new state.
 */
public abstract class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.ContactViewHolder> {
    private final ArrayList<EmergencyContact> contacts;

    public EmergencyContactAdapter(ArrayList<EmergencyContact> contacts) {
        this.contacts = contacts;
    }

    public abstract void onRemoveContact(int position);

    public abstract void onShareToggled(int position, boolean isEnabled);

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        EmergencyContact contact = contacts.get(position);
        holder.nameText.setText(contact.getName());
        holder.phoneText.setText(contact.getPhone());
        holder.shareSwitch.setChecked(contact.getIsAlwaysShareRideDetail() == 1);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emergency_contact, parent, false);
        return new ContactViewHolder(view);
    }

    protected class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView phoneText;
        SwitchCompat shareSwitch;
        ImageView removeIcon;

        ContactViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvContactName);
            phoneText = itemView.findViewById(R.id.tvContactPhone);
            shareSwitch = itemView.findViewById(R.id.switchShareRide);
            removeIcon = itemView.findViewById(R.id.ivRemoveContact);
            // A click listener rather than a checked-change listener, so that binding a row never
            // reports a change.
            shareSwitch.setOnClickListener(v -> onShareToggled(getAdapterPosition(), shareSwitch.isChecked()));
            removeIcon.setOnClickListener(v -> onRemoveContact(getAdapterPosition()));
        }
    }
}
