/*
 * Shows one row per code in AppPreferences.cityCodesCopy, each with the city's logo and its name
 * from AppPreferences.getCityNameFor. No list is held here: the count and every bound row read
 * that shared array directly.
 */
package app.route.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromantb.R;

import app.info.LogoLookup;
import app.update.AppPreferences;

public class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    @Override
    public int getItemViewType(int position)
    {
        // A single row type; onCreateViewHolder always inflates list_plan.
        return 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_plan, parent, false);
        return new PlanHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        PlanHolder cityHolder = (PlanHolder)holder;
        cityHolder.bind(position);
    }

    @Override
    public int getItemCount()
    {
        // Read from the shared array at each call, so the count follows its current length.
        return AppPreferences.cityCodesCopy.length;
    }

    private static class PlanHolder extends RecyclerView.ViewHolder
    {
        private ImageView logo;
        private TextView name;

        private PlanHolder(View v)
        {
            super(v);

            logo = v.findViewById(R.id.plan_logo);
            name = v.findViewById(R.id.plan_name);
        }

        private void bind(int pos)
        {
            // The adapter position indexes the shared array directly, with no header offset.
            String code = AppPreferences.cityCodesCopy[pos];

            logo.setImageResource(LogoLookup.logoResource(code));
            name.setText(AppPreferences.getCityNameFor(code));
        }
    }
}
