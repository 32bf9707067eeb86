/*
 * Shows a list of strings, each as one plain TextView row, read from the list the caller passes
 * in.
 */
package app.route.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromantb.R;

import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextHolder>
{
    private List<String> texts;

    public TextListAdapter(List<String> allTexts)
    {
        // Keeps the caller's list reference rather than a copy, so size and contents are read from
        // that list each time.
        texts = allTexts;
    }

    @Override
    public void onBindViewHolder(@NonNull TextHolder holder, int position)
    {
        holder.bind(texts.get(position));
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The cast requires list_item_default's root view to be a TextView; the row itself is the
        // text view.
        TextView item = (TextView)LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_default, parent, false);
        return new TextHolder(item);
    }

    @Override
    public int getItemCount()
    {
        return texts.size();
    }

    class TextHolder extends RecyclerView.ViewHolder
    {
        private TextView text;

        private TextHolder(TextView item)
        {
            super(item);
            text = item;
        }

        private void bind(String str)
        {
            text.setText(str);
        }
    }
}
