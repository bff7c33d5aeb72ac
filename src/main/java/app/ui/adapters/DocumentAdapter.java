/*
 * Binds the caller's list of documents to RecyclerView rows. The picture is fetched with Glide
 * from AppConfig.imageBaseUrl followed by the document's stored path. The adapter never changes
 * the list itself, so the caller updates it and notifies the adapter.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.easy.customer.models.datamodels.Document;

import java.util.ArrayList;

import app.util.AppConfig;
import production.easy.customer.R;

/**
 * Document rows: the uploaded picture (a placeholder until there is one), the name, and "Optional"
 * for documents with option 1. Taps are handled by the screen's RecyclerTouchListener.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    private final Context context;
    private final ArrayList<Document> documents;

    public DocumentAdapter(Context context, ArrayList<Document> documents) {
        this.context = context;
        this.documents = documents;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        Document document = documents.get(position);
        holder.nameText.setText(document.getName());
        // INVISIBLE rather than GONE keeps the label's space, so rows line up whether or not the
        // document is optional. Any option other than 1 hides the label.
        holder.optionText.setVisibility(document.getOption() == 1 ? View.VISIBLE : View.INVISIBLE);
        // A null picture path is joined into the URL as the text "null". A failed load falls back
        // to the same uploading drawable that serves as the placeholder.
        Glide.with(context)
                .load(AppConfig.imageBaseUrl + document.getDocumentPicture())
                .placeholder(R.drawable.uploading)
                .error(R.drawable.uploading)
                .into(holder.documentImage);
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor, not the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }

    protected static class DocumentViewHolder extends RecyclerView.ViewHolder {
        ImageView documentImage;
        TextView nameText;
        TextView optionText;

        DocumentViewHolder(View itemView) {
            super(itemView);
            documentImage = itemView.findViewById(R.id.ivDocumentImage);
            nameText = itemView.findViewById(R.id.tvDocumentName);
            optionText = itemView.findViewById(R.id.tvOption);
        }
    }
}
