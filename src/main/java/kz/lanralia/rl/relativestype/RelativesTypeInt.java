package kz.lanralia.rl.relativestype;

/**
 * Callbacks from the kinship-type list: a tap gives the type's id, a long press the row's position
 * in the full list.
 */
public interface RelativesTypeInt {
    /**
     * This is RelativesType.id, not a row position.
     */
    void onClickItem(int id);
    /**
     * This is an index in the unfiltered list, even when rows are filtered.
     */
    void onLongClickItem(int position);
}
