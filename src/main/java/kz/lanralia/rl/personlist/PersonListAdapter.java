/*
 * Backs a RecyclerView list of people with prefix filtering, multi-select by long press, and
 * accept/cancel buttons for pending changes. The constructor copies the given list twice:
 * originalList keeps every person and filteredList holds what is shown, so adapter positions
 * always index filteredList. Selection lives in each Person's selected flag plus the adapter-wide
 * selectMode, and the listener is told when the selection menu should show or hide. Binding loads
 * a photo through Glide and fills in spouse, tribe, age and dates; in the dates mode it shows only
 * events that fall in the current month.
 */
package kz.lanralia.rl.personlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.R;
import kz.lanralia.rl.internet.WebDB;
import kz.lanralia.rl.person.DiagonalLineImageView;
import kz.lanralia.rl.person.Person;

public class PersonListAdapter extends RecyclerView.Adapter<PersonListAdapter.VH> {
	/**
	 * Full data set; filterList rebuilds filteredList from it, and accept/cancel remove a person
	 * from both lists so a later filter cannot bring the row back.
	 */
	private final ArrayList<Person> originalList;
	private final ArrayList<Person> filteredList;
	private final PersonListAdapterInterface listener;
	private final int mode;
	private final int tabIndex;
	/**
	 * Set by a long press, and cleared when the last selected row is tapped off, by
	 * selectedModeOff, or by updateList.
	 */
	public boolean selectMode = false;
	private boolean visibleTribe;
	/**
	 * Both are taken once at construction, as "MM" and "MM-dd", so the month and day comparisons
	 * in binding use the date the adapter was built.
	 */
	String currentMonth, today;
	DateTimeFormatter formatter;
	LocalDate currentDate;
	private final Person currentPerson;
	/**
	 * Assigned in onCreateViewHolder, so binding and the dialogs rely on at least one holder
	 * having been created first.
	 */
	Context context;

	public PersonListAdapter(ArrayList<Person> list, int mode, PersonListAdapterInterface listener, int tabIndex, Person currentPerson) {
		originalList = new ArrayList<>(list);
		filteredList = new ArrayList<>(list);
		this.listener = listener;
		this.mode = mode;
		this.tabIndex = tabIndex;

		// On 5 March this gives currentMonth "03", and after applyPattern the same formatter gives
		// today "03-05".
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("MM" , Locale.getDefault());
		currentMonth = sdf.format(calendar.getTime());
		sdf.applyPattern("MM-dd");
		today = sdf.format(calendar.getTime());

		formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		currentDate = LocalDate.now();
		this.currentPerson = currentPerson;
	}

	public void setTribeVisibility(boolean visibleTribe) {
		this.visibleTribe = visibleTribe;
	}

	public class VH extends RecyclerView.ViewHolder {
		TextView tvAA, tvId, tvTribe, tvSpouse, tvBirthDay, tvDeathDay, tvBirthdayToday, tvFooter;
		ImageButton btAccept, btCancel;
		ImageView ivSpouse, ivHeart, ivBirthday, ivDeathday;
		ConstraintLayout cl;
		DiagonalLineImageView ivImage;

		public VH(View itemView) {
			super(itemView);
			tvId = itemView.findViewById(R.id.tvId);
			tvAA = itemView.findViewById(R.id.tvAA);
			tvTribe = itemView.findViewById(R.id.tvTribe);
			tvSpouse = itemView.findViewById(R.id.tvSpouse);
			tvBirthDay = itemView.findViewById(R.id.tvBirthDay);
			tvDeathDay = itemView.findViewById(R.id.tvDeathDay);
			ivImage = itemView.findViewById(R.id.ivImage);
			ivSpouse = itemView.findViewById(R.id.ivSpouse);
			ivHeart = itemView.findViewById(R.id.ivHeart);
			ivBirthday = itemView.findViewById(R.id.ivBirthday);
			ivDeathday = itemView.findViewById(R.id.ivDeathday);
			tvBirthdayToday = itemView.findViewById(R.id.tvBirthDayToday);
			tvFooter = itemView.findViewById(R.id.tvInfo);
			cl = itemView.findViewById(R.id.cl);
			btAccept = itemView.findViewById(R.id.btAccept);
			btCancel = itemView.findViewById(R.id.btCancel);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A holder being removed or laid out reports NO_POSITION, and indexing
					// filteredList with it would throw.
					int position = getAbsoluteAdapterPosition();
					if(position == RecyclerView.NO_POSITION) return;
					Person person = filteredList.get(position);
					if(person != null && listener != null){
						if(selectMode){
							// Toggles this row, then scans for any row still selected; if none is
							// left, select mode ends and the listener hides the menu.
							person.selected = !person.selected;
							boolean found = false;
							for(Person p : filteredList){
								if(p.selected){
									found = true;
									break;
								}
							}
							if(!found){
								selectMode = false;
								listener.menuVisibility(selectMode);
							}
							// Every row is redrawn so each background matches its selected flag.
							notifyDataSetChanged();
						} else
							listener.onItemClick(person.id);
					}
				}
			});

			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// A long press only starts select mode; while it is already on, the press is
					// consumed and nothing changes, and returning true keeps a normal click from
					// firing as well.
					if(!selectMode){
						selectMode = true;
						int position = getAbsoluteAdapterPosition();
						Person person = filteredList.get(position);
						if(person != null && listener != null){
							person.selected = true;
							listener.menuVisibility(selectMode);
							notifyDataSetChanged();
						}
					}
					return true;
				}
			});

			btAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.msg_attention))
							.setMessage(context.getString(R.string.msg_ask_accept))
							.setPositiveButton(context.getString(R.string.lbl_yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The position is read again when Yes is pressed, because rows
									// may have moved while the dialog was open.
									int position = getAbsoluteAdapterPosition();
									if(position == RecyclerView.NO_POSITION) return;
									Person p = filteredList.get(position);
									// A null result means there is no pending change for this
									// person, and the dialog then does nothing.
									Changed c = Family.getChanged(context, p.id, tabIndex, currentPerson);
									if(c != null){
										if(c.type == Changed.CHANGE_TYPE_PERSONS){
											WebDB db = new WebDB();
											db.set_query("rl/rl_accept_person", "?gid=" + Main.gid + "&pid=" + c.id + "&usr=" + c.usr + "&tab=" + tabIndex);
											// When c.arc is 1, the accepted person is dropped from
											// Family.persons and from both lists, and the row is
											// animated out.
											if(c.arc == 1){
												Family.persons.remove(Integer.valueOf(c.id));
												originalList.remove(p);
												filteredList.remove(position);
												notifyItemRemoved(position);
											}
										} else if(c.type == Changed.CHANGE_TYPE_SPOUSES) {
											listener.acceptSpouse(c.id, c.usr);
										}
										// Clearing info makes the next bind hide the footer and
										// both buttons.
										p.info = null;
										notifyItemChanged(position);
									}
								}
							})
							.setNegativeButton(context.getString(R.string.lbl_no), null)
							.show();
				}
			});

			btCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.msg_attention))
							.setMessage(R.string.msg_ask_cancel)
							.setPositiveButton(context.getString(R.string.lbl_yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									int position = getAbsoluteAdapterPosition();
									if(position == RecyclerView.NO_POSITION) return;
									Person p = filteredList.get(position);
									Changed c = Family.getChanged(context, p.id, tabIndex, currentPerson);
									if(c != null){
										WebDB db = new WebDB();
										db.set_query("rl/rl_cancel_person", "?gid=" + Main.gid + "&pid=" + c.id + "&usr=" + c.usr + "&tab=" + tabIndex);
										// Here the row is removed when c.arc is 0, the opposite
										// value from the accept path.
										if(c.arc == 0){
											Family.persons.remove(Integer.valueOf(c.id));
											originalList.remove(p);
											filteredList.remove(position);
											notifyItemRemoved(position);
										}
										// Unlike accept, cancel calls cancelSpouse whatever the
										// change type is.
										listener.cancelSpouse(c.id, c.usr);
										p.info = null;
										notifyItemChanged(position);
									}
								}
							})
							.setNegativeButton(context.getString(R.string.lbl_no), null)
							.show();
				}
			});
		}
	}

	/**
	 * Replaces both lists with the new data, clears every selected flag and leaves select mode
	 * before redrawing.
	 */
	public void updateList(ArrayList<Person> data){
		originalList.clear();
		originalList.addAll(data);
		filteredList.clear();
		filteredList.addAll(data);
		for (Person p : filteredList) {
			p.selected = false;
		}
		selectMode = false;
		notifyDataSetChanged();
	}

	/**
	 * Clears only the rows that are selected, notifying each by its index in filteredList so the
	 * unchanged rows are not rebound.
	 */
	public void selectedModeOff() {
		if(selectMode) {
			int index = 0;
			for (Person p : filteredList) {
				if (p.selected) {
					p.selected = false;
					notifyItemChanged(index);
				}
				index++;
			}
			selectMode = false;
		}
	}

	@NonNull
	@Override
	public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		context = parent.getContext();
		View v = LayoutInflater.from(context).inflate(R.layout.person_item, parent, false);
		return new VH(v);
	}

	@Override
	public void onBindViewHolder(@NonNull VH holder, int position) {
		Person p = filteredList.get(position);

		// Both branches set a colour because holders are recycled and would otherwise keep the
		// previous row's background.
		if(p.selected)
			holder.cl.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
		else
			holder.cl.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

		int defImage;

		// A null, empty or all-zero deathday counts as living; otherwise the deceased avatar is
		// used and a diagonal line is drawn over the image.
		if (p.deathday == null || p.deathday.isEmpty() || p.deathday.equals("0000-00-00")) {
			if (p.sex == Person.SEX_MALE) {
				defImage = R.drawable.cropped_male;
			} else {
				defImage = R.drawable.cropped_female;
			}
			holder.ivImage.setShouldDrawLine(false);
		} else {
			if (p.sex == Person.SEX_MALE) {
				defImage = R.drawable.avatar_male_d;
			} else {
				defImage = R.drawable.avatar_female_d;
			}
			holder.ivImage.setShouldDrawLine(true);
		}

		String image = "";
		// tmp 0 or no image name loads the shared file gid_id.png; otherwise the per-user file
		// gid_id_user.png is loaded, unless image is "deleted", which leaves the URL empty so only
		// the default drawable is shown. With gid 7, id 12 and user 3 the per-user path ends in
		// "7/7_12_3.png".
		if(p.tmp == 0 || p.image == null || p.image.isEmpty()) {
			image = Main.mainURL + "rl/uploads/" + Main.gid + "/" + Main.gid + "_" + p.id + ".png";
		} else if(p.tmp != 0 && !p.image.equals("deleted")){
			image = Main.mainURL + "rl/uploads/" + Main.gid + "/" + Main.gid + "_" + p.id + "_" + Main.user + ".png";
		}

		if(!image.isEmpty()){
			// The millisecond timestamp makes every load a new URL, so a replaced photo is fetched
			// again instead of coming from a cache.
			String stringImg = image + "?timestamp=" + System.currentTimeMillis();
			Glide.with(holder.ivImage.getContext())
					.load(stringImg)
					.placeholder(defImage)
					.into(holder.ivImage);
		} else
			holder.ivImage.setImageResource(defImage);


		holder.tvAA.setText(p.getFullAA());

		holder.ivSpouse.setVisibility(View.GONE);
		// The spouse is shown only when getLastSpouse returns a positive id that is also present
		// in Family.persons.
		int idSpouse = p.getLastSpouse();
		if(idSpouse > 0){
			Person pSpouse = Family.persons.get(idSpouse);
			if(pSpouse != null) {
				holder.tvSpouse.setText(pSpouse.getFullAA());
				holder.tvSpouse.setVisibility(View.VISIBLE);
				holder.ivSpouse.setVisibility(View.VISIBLE);
			} else {
				holder.tvSpouse.setText("");
				holder.tvSpouse.setVisibility(View.GONE);
				holder.ivSpouse.setVisibility(View.GONE);
			}
		} else {
			holder.tvSpouse.setText("");
			holder.tvSpouse.setVisibility(View.GONE);
			holder.ivSpouse.setVisibility(View.GONE);
		}
		// The heart marks the row for which isSelf matches the current person's id.
		if(currentPerson != null && p.isSelf(currentPerson.id))
			holder.ivHeart.setVisibility(View.VISIBLE);
		else
			holder.ivHeart.setVisibility(View.GONE);

		if (visibleTribe) {
			holder.tvTribe.setVisibility(View.VISIBLE);
			holder.tvTribe.setText(p.getTribeName());
		} else
			holder.tvTribe.setVisibility(View.GONE);

		// Age is computed only for a 10-character date that is not all zeros; for birthday
		// 1990-06-15 and a current date of 2024-06-14, Period gives 33 years.
		if (p.birthday != null && p.birthday.length() == 10 && !p.birthday.equals("0000-00-00")) {
			LocalDate birthDate = LocalDate.parse(p.birthday, formatter);
			Period period = Period.between(birthDate, currentDate);
			holder.tvBirthdayToday.setText(context.getString(R.string.label_birthday, String.valueOf(period.getYears())));
		}

		String s = p.info;
		if (s != null && !s.isEmpty()) {
			holder.tvFooter.setText(s);
			holder.tvFooter.setVisibility(View.VISIBLE);
			// The accept and cancel buttons appear only when the user equals the database owner
			// and the info text contains one of the four change labels.
			if(Main.user == Main.dbOwner && (s.contains(context.getString(R.string.lbl_added)) || s.contains(context.getString(R.string.lbl_added2)) ||
					s.contains(context.getString(R.string.lbl_deleted)) || s.contains(context.getString(R.string.lbl_divorced)))) {
				holder.btAccept.setVisibility(View.VISIBLE);
				holder.btCancel.setVisibility(View.VISIBLE);
			} else {
				holder.btAccept.setVisibility(View.GONE);
				holder.btCancel.setVisibility(View.GONE);
			}
		} else {
			holder.tvFooter.setVisibility(View.GONE);
			holder.btAccept.setVisibility(View.GONE);
			holder.btCancel.setVisibility(View.GONE);
		}

		SimpleDateFormat fromDateFormat = new SimpleDateFormat("yyyy-MM-dd" , Locale.getDefault());
		SimpleDateFormat toDateFormat =new SimpleDateFormat("dd.MM.yyyy" , Locale.getDefault());
		try {
			// A null or empty birthday gives no date; an unparsable one ends binding here, and the
			// date views keep whatever a recycled row showed before.
			Date d = p.birthday == null || p.birthday.isEmpty() ? null : fromDateFormat.parse(p.birthday);
			// in this mode only dates falling in the current month are shown
			if (mode == PersonListDialog.PLDM_DATES) {
				holder.ivBirthday.setVisibility(View.GONE);
				holder.ivDeathday.setVisibility(View.GONE);
				holder.tvBirthDay.setText("");
				holder.tvDeathDay.setText("");
				boolean bold = false;
				// birthday
				if (d != null && p.birthday != null && p.birthday.length() > 6 && p.birthday.charAt(5) == currentMonth.charAt(0) && p.birthday.charAt(6) == currentMonth.charAt(1)) {
					holder.tvBirthDay.setText(toDateFormat.format(d));
					holder.ivBirthday.setVisibility(View.VISIBLE);
					if(p.birthday.substring(5).compareTo(today) >= 0)
						bold = true;
				}
				// deathday
				if (p.deathday != null && p.deathday.length() > 6 && p.deathday.charAt(5) == currentMonth.charAt(0) && p.deathday.charAt(6) == currentMonth.charAt(1)) {
					Date d2 = fromDateFormat.parse(p.deathday);
					if (d2 != null)
						holder.tvDeathDay.setText(toDateFormat.format(d2));
					holder.ivDeathday.setVisibility(View.VISIBLE);
					// A deathday uses a strict comparison, so a deathday falling today is not
					// bold, while a birthday today is.
					if(p.deathday.substring(5).compareTo(today) > 0)
						bold = true;
				}
				if(bold)
					holder.tvAA.setTypeface(null, Typeface.BOLD);
				else
					holder.tvAA.setTypeface(null, Typeface.NORMAL);
			} else {
				// Outside the dates mode every known date is shown in the dd.MM.yyyy form.
				if (d != null)
					holder.tvBirthDay.setText(toDateFormat.format(d));
				if (p.deathday != null && !p.deathday.isEmpty() && !p.deathday.equals("0000-00-00")) {
					Date d2 = fromDateFormat.parse(p.deathday);
					if (d2 != null)
						holder.tvDeathDay.setText(toDateFormat.format(d2));
					holder.ivDeathday.setVisibility(View.VISIBLE);
					holder.tvDeathDay.setVisibility(View.VISIBLE);
				} else {
					holder.ivDeathday.setVisibility(View.GONE);
					holder.tvDeathDay.setVisibility(View.GONE);
				}
				// Compares month and day: today characters 0 and 1 with birthday characters 5 and
				// 6, and today characters 3 and 4 with birthday characters 8 and 9, so 1980-03-05
				// matches "03-05" and its label turns red.
				if(p.birthday != null && p.birthday.length() > 9 && today.charAt(3) == p.birthday.charAt(8) && today.charAt(4) == p.birthday.charAt(9) && today.charAt(0) == p.birthday.charAt(5) && today.charAt(1) == p.birthday.charAt(6)) {
					holder.tvBirthdayToday.setTextColor(context.getResources().getColor(R.color.colorRed));
				} else {
					holder.tvBirthdayToday.setTextColor(context.getResources().getColor(R.color.colorText));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return filteredList.size();
	}

	/**
	 * Keeps the people whose aa starts with the text, ignoring case, so "al" matches "Alma"; an
	 * empty text restores the whole list.
	 */
	public void filterList(String text) {
		filteredList.clear();

		if (text.isEmpty()) {
			filteredList.addAll(originalList);
		} else {
			for (Person item : originalList) {
				if (item.aa.toLowerCase().startsWith(text.toLowerCase())) {
					filteredList.add(item);
				}
			}
		}

		notifyDataSetChanged();
	}
}
