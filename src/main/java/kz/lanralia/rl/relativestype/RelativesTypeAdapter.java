/*
 * Binds kinship types to card rows, working out the visible rows anew from the full list and the
 * prefix filter on every count, bind and click. Because of that, the three pieces of state are all
 * held against the full list, not the shown rows. Counts are kept by type id so they survive
 * filtering. The selection is kept as a full-list index and matched with indexOf while binding.
 */
package kz.lanralia.rl.relativestype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import kz.lanralia.rl.R;
import kz.lanralia.rl.databinding.RelativesTypeItemBinding;
import kz.lanralia.rl.person.Person;

/**
 * Rows of kinship types with their description and the count of such relatives. The list is the
 * caller's own, so its removals show on notifyDataSetChanged; positions given to the listener and
 * to updateAmount are indexes in that full list, while the rows shown may be filtered.
 */
public class RelativesTypeAdapter extends RecyclerView.Adapter<RelativesTypeAdapter.VH> {
    private final Context context;
    private final RelativesTypeInt listener;
    private ArrayList<RelativesType> list;
    private String filter = "";
    /**
     * Keyed by type id, so a count stays with its type when the filter hides or shifts rows; a
     * type with no entry shows an empty count rather than 0.
     */
    private final HashMap<Integer, Integer> amounts = new HashMap<>();
    private final int sex;
    public boolean selectedMode = false;
    /**
     * An index into the full list, -1 for none; it colours a row only while selectedMode is true.
     */
    public int selectedPos = -1;

    public RelativesTypeAdapter(Context context, RelativesTypeInt listener, ArrayList<RelativesType> list, int sex) {
        this.context = context;
        this.listener = listener;
        this.sex = sex;
        this.list = list;
    }

    public class VH extends RecyclerView.ViewHolder {
        final RelativesTypeItemBinding binding;

        VH(RelativesTypeItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Maps the shown position back through the filtered rows: with types A (id 3) and B
            // (id 7) and filter "b", row 0 is B and the tap passes 7.
            binding.getRoot().setOnClickListener(v ->
                    listener.onClickItem(shown().get(getAbsoluteAdapterPosition()).id));
            binding.getRoot().setOnLongClickListener(v -> {
                // Passes the full-list index instead: 1 in the same example, the kind of position
                // updateAmount and selectedPos use.
                listener.onLongClickItem(list.indexOf(shown().get(getAbsoluteAdapterPosition())));
                return true;
            });
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(RelativesTypeItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        RelativesType rt = shown().get(position);
        holder.binding.tvAA.setText(rt.aa);
        holder.binding.tvDescr.setText(rt.description);
        Integer amount = amounts.get(rt.id);
        holder.binding.tvCount.setText(amount == null ? "" : String.valueOf(amount));
        // Every row's icon follows the sex given at construction, not the type's kimge.
        holder.binding.imageView.setImageResource(sex == Person.SEX_FEMALE ? R.drawable.cropped_female : R.drawable.cropped_male);
        // Both sides are full-list indexes, so the highlight stays on the same type while the
        // filter hides other rows.
        boolean selected = selectedMode && list.indexOf(rt) == selectedPos;
        holder.binding.cardView.setCardBackgroundColor(ContextCompat.getColor(context,
                selected ? R.color.colorAccent : android.R.color.white));
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    /**
     * The rows shown: the types whose name starts with the search text, ignoring case.
     */
    private ArrayList<RelativesType> shown() {
        ArrayList<RelativesType> rows = new ArrayList<>();
        for (RelativesType rt : list) {
            // filterList already lowercased the filter, so both sides use the default locale's
            // lower case; an empty filter matches every name.
            if (rt.aa.toLowerCase(Locale.getDefault()).startsWith(filter)) rows.add(rt);
        }
        return rows;
    }

    /**
     * Replacing the data also clears the selection and leaves select mode.
     */
    public void updateList(ArrayList<RelativesType> list) {
        this.list = list;
        // The old selectedPos indexes the previous list and would mark an unrelated row in the new
        // one, so it is reset with the mode.
        selectedMode = false;
        selectedPos = -1;
        // Counts belong to the old data; rows show an empty count until updateAmount is called
        // again.
        amounts.clear();
        notifyDataSetChanged();
    }

    public void updateAmount(int pos, int amount) {
        // Positions outside the current full list are dropped, e.g. a count for an index that a
        // shorter list from updateList no longer has.
        if (pos < 0 || pos >= list.size()) return;
        amounts.put(list.get(pos).id, amount);
        notifyDataSetChanged();
    }

    public void filterList(String text) {
        // Lowercased once here so shown() compares against it for every row without converting it
        // again.
        filter = text.toLowerCase(Locale.getDefault());
        notifyDataSetChanged();
    }
}
