/*
 * Lists route search results from ResultStore.results between a header row and a footer row.
 * getItemCount adds two to the result count. getItemViewType gives the header at position 0, the
 * footer at the last position and result rows in between. onBindViewHolder shifts result positions
 * down by one before asking RouteText for the route, and the header and footer bind nothing.
 */
package app.route.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromantb.R;

import app.info.RouteText;
import app.update.ResultStore;
import app.route.Route;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final int HEADER = 1;
    private static final int RESULT = 2;
    private static final int FOOTER = 3;

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
            return HEADER;
        // Checked after the header, so the footer is the final row even with no results: with 0
        // results, position 0 is the header and 1 is the footer.
        if (position == getItemCount() - 1)
            return FOOTER;
        return RESULT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewType == HEADER)
        {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_result_header, parent, false);
            return new ResultHeaderHolder(itemView);
        }
        if (viewType == RESULT)
        {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_result, parent, false);
            return new ResultHolder(itemView);
        }
        else
        {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_result_footer, parent, false);
            return new ResultFooterHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The type is recomputed from the position, so each branch's cast matches the holder
        // onCreateViewHolder made for that position.
        int type = getItemViewType(position);

        if (type == RESULT)
        {
            ResultHolder result = (ResultHolder)holder;
            // Minus one skips the header: adapter position 1 is result 0.
            result.bind(position - 1);
        }
        else if (type == HEADER)
        {
            ResultHeaderHolder header = (ResultHeaderHolder)holder;
            header.bind();
        }
        else if (type == FOOTER)
        {
            ResultFooterHolder footer = (ResultFooterHolder)holder;
            footer.bind();
        }
    }

    @Override
    public int getItemCount()
    {
        // A null result list counts as empty, which leaves only the header and the footer (2
        // rows).
        int ret = (ResultStore.results != null) ? ResultStore.results.size() : 0;
        ret++;  // header
        ret++;  // footer
        return ret;
    }

    private static class ResultHolder extends RecyclerView.ViewHolder
    {
        private TextView number;
        private TextView time;
        private TextView cost;
        private TextView station;

        private ResultHolder(View v)
        {
            super(v);

            number = v.findViewById(R.id.result_number);
            time = v.findViewById(R.id.result_time);
            cost = v.findViewById(R.id.result_cost);
            station = v.findViewById(R.id.result_station);
        }

        private void bind(int pos)
        {
            // pos is the 0-based result index, already shifted past the header by
            // onBindViewHolder.
            Route result = RouteText.routeAt(pos);

            number.setText(result.number);
            time.setText(RouteText.journeyLegText(result, true));
            cost.setText(RouteText.transferText(result, true));
            station.setText(RouteText.shortRouteText(result));
        }
    }

    private static class ResultHeaderHolder extends RecyclerView.ViewHolder
    {
        private ResultHeaderHolder(View v)
        {
            super(v);
        }

        private void bind()
        {
        }
    }

    private static class ResultFooterHolder extends RecyclerView.ViewHolder
    {
        private ResultFooterHolder(View v)
        {
            super(v);
        }

        private void bind()
        {
        }
    }
}
