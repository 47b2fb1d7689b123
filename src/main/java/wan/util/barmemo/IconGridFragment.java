/*
 * Shows one page of selectable icons as a grid and returns the tapped icon to the hosting activity
 * as its result. IconPagerAdapter creates one instance per page and passes the page number.
 * IconGridAdapter then uses that number in getCount, getItem and getView to pick one of 21 icon
 * sets from AppUtils. The numbers 0 to 20 follow the order of IconPagerAdapter.PAGE_TITLES, so the
 * two lists must change together. The page number survives recreation through the "PAGE" entry. A
 * tap sends the memo index, resource id and icon name back in an Intent, stores the page under
 * "ICON_PAGE" and finishes the activity.
 */
package wan.util.barmemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * アイコン選択のグリッド形式のフラグメントを表すクラスです。
 * MEMOはこのフラグメントを使用して、
 * アイコン選択のグリッド形式を表示します。
 * 一つのページは1つのフラグメントを使用して、表示されます。
 */
@SuppressLint("ValidFragment")
public final class IconGridFragment extends Fragment {

  /**
   * Activity that hosts the grid. onCreate replaces whatever the constructor stored with
   * getActivity(), and the click handler casts it to Activity to set the result and finish.
   */
  Context context;
  /**
   * Grid filled by IconGridAdapter in onCreateView.
   */
  GridView gridView;
  /**
   * Icon set shown on this page, 0 to 20 in PAGE_TITLES order. Any other value gives an empty grid
   * because getCount returns 0 for it.
   */
  int pageIndex;
  
  /**
   * The framework rebuilds a fragment, for example after a rotation, with this constructor; onCreate
   * then takes the activity and the saved page.
   */
  public IconGridFragment() {
  }

  /**
   * IconPagerAdapter.getItem calls this with the pager position as page. A fragment rebuilt by the
   * framework goes through the empty constructor instead, so pageIndex must then come from the
   * saved state.
   */
  public IconGridFragment(Context context, int page) {
    this.context = context;
    this.pageIndex = page;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Taken from the attached activity on every creation, so context is set even when the fragment
    // was rebuilt with the empty constructor.
    context = getActivity();
    // On first creation there is no saved state, so pageIndex keeps the constructor's value. After
    // recreation it is read from the "PAGE" entry.
    if (savedInstanceState != null) pageIndex = savedInstanceState.getInt("PAGE");
  }

  /**
   * Inflates the page layout with attachToRoot false, because the fragment manager adds the
   * returned view to the container itself.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.barmemo_grid_icon, container, false);

    gridView = (GridView) rootView.findViewById(R.id.gridIcon);
    // The adapter reads pageIndex and context from the enclosing fragment at each call, so it
    // takes no arguments.
    gridView.setAdapter(new IconGridAdapter());   

    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    // Pairs with the read in onCreate. Without it a recreated page would fall back to page 0, the
    // field's default.
    out.putInt("PAGE", pageIndex);
  }
  
  /**
   * Non-static inner class, so every method can read the fragment's pageIndex and context. Its
   * three switches must map each page number to the same icon set.
   */
  public class IconGridAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			int result = 0;
			
			switch (pageIndex) {
			case 0:
				result = AppUtils.getBasicIconCount();
				break;
				
			case 1:
				result = AppUtils.getCoquetteIconCount();
				break;
				
			case 2:
				result = AppUtils.getTravelIconCount();
				break;
				
			case 3:
				result = AppUtils.getChristmasIconCount();
				break;
				
			case 4:
				result = AppUtils.getStickerIconCount();
				break;
				
			case 5:
				result = AppUtils.getWomenKitIconCount();
				break;
				
			case 6:
				result = AppUtils.getCosmeticIconCount();
				break;
				
			case 7:
				result = AppUtils.getBeautyIconCount();
				break;
				
			case 8:
				result = AppUtils.getBeautyCosmeticsIconCount();
				break;
				
			case 9:
				result = AppUtils.getYummyIconCount();
				break;
				
			case 10:
				result = AppUtils.getFruitIconCount();
				break;
				
			case 11:
				result = AppUtils.getFruitSaladIconCount();
				break;
				
			case 12:
				result = AppUtils.getFood3dIconCount();
				break;
				
			case 13:
				result = AppUtils.getAnimalIconCount();
				break;
				
			case 14:
				result = AppUtils.getNumberIconCount();
				break;
				
			case 15:
				result = AppUtils.getCharacterIconCount();
				break;
				
			case 16:
				result = AppUtils.getControlIconCount();
				break;
				
			case 17:
				result = AppUtils.getBlueVelvetIconCount();
				break;
				
			case 18:
				result = AppUtils.getMinimalisticaIconCount();
				break;
				
			case 19:
				result = AppUtils.getMinimalisticaRedIconCount();
				break;
				
			case 20:
				result = AppUtils.getMedicalIconCount();
				break;
				
			// Pages outside 0 to 20 keep result at 0, so the grid is empty.
			default:
				break;
			}
			
			return result;
		}

		@Override
	  public final Object getItem(int i) {
	    Object obj = null;
			
			switch (pageIndex) {
			case 0:
				obj = AppUtils.getBasicIconResId(context, i);
				break;
				
			case 1:
				obj = AppUtils.getCoquetteIconResId(context, i);
				break;
				
			case 2:
				obj = AppUtils.getTravelIconResId(context, i);
				break;
				
			case 3:
				obj = AppUtils.getChristmasIconResId(context, i);
				break;
				
			case 4:
				obj = AppUtils.getStickerIconResId(context, i);
				break;
				
			case 5:
				obj = AppUtils.getWomenKitIconResId(context, i);
				break;
				
			case 6:
				obj = AppUtils.getCosmeticIconResId(context, i);
				break;
				
			case 7:
				obj = AppUtils.getBeautyIconResId(context, i);
				break;
				
			case 8:
				obj = AppUtils.getBeautyCosmeticsIconResId(context, i);
				break;
				
			case 9:
				obj = AppUtils.getYummyIconResId(context, i);
				break;
				
			case 10:
				obj = AppUtils.getFruitIconResId(context, i);
				break;
				
			case 11:
				obj = AppUtils.getFruitSaladIconResId(context, i);
				break;
				
			case 12:
				obj = AppUtils.getFood3dIconResId(context, i);
				break;
				
			case 13:
				obj = AppUtils.getAnimalIconResId(context, i);
				break;
				
			case 14:
				obj = AppUtils.getNumberIconResId(context, i);
				break;
				
			case 15:
				obj = AppUtils.getCharacterIconResId(context, i);
				break;
				
			case 16:
				obj = AppUtils.getControlIconResId(context, i);
				break;
				
			case 17:
				obj = AppUtils.getBlueVelvetIconResId(context, i);
				break;
				
			case 18:
				obj = AppUtils.getMinimalisticaIconResId(context, i);
				break;
				
			case 19:
				obj = AppUtils.getMinimalisticaRedIconResId(context, i);
				break;
				
			case 20:
				obj = AppUtils.getMedicalIconResId(context, i);
				break;
				
			default:
				break;
			}

	    return obj;
	  }

	  @Override
	  public final long getItemId(int i) {
	    // The cell position doubles as the id, since each set is addressed by index.
	    return i;
	  }
		
		/* (非 Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			
			// Only a new view is configured here. A recycled convertView already has the
			// fit-center scale and the square size.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				final int px = AppUtils.getGridIconSize(context);
				// GridView children take AbsListView.LayoutParams. The same px is used for width
				// and height, so every cell is square at AppUtils.getGridIconSize pixels.
				imageView.setLayoutParams(new AbsListView.LayoutParams(px, px));
			} else {
				imageView = (ImageView) convertView;
			}
			
			switch (pageIndex) {
			case 0:
				final int basicResId = AppUtils.getBasicIconResId(context, position);
				// A resource id of 0 means no drawable, so the cell shows R.drawable.icon instead.
				// Every case below repeats this check.
				if (basicResId != 0) {
					imageView.setImageResource(basicResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 1:
				final int coquetteResId = AppUtils.getCoquetteIconResId(context, position);
				if (coquetteResId != 0) {
					imageView.setImageResource(coquetteResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 2:
				final int travelResId = AppUtils.getTravelIconResId(context, position);
				if (travelResId != 0) {
					imageView.setImageResource(travelResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 3:
				final int christmasResId = AppUtils.getChristmasIconResId(context, position);
				if (christmasResId != 0) {
					imageView.setImageResource(christmasResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 4:
				final int stickerResId = AppUtils.getStickerIconResId(context, position);
				if (stickerResId != 0) {
					imageView.setImageResource(stickerResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 5:
				final int womenKitResId = AppUtils.getWomenKitIconResId(context, position);
				if (womenKitResId != 0) {
					imageView.setImageResource(womenKitResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 6:
				final int cosmeticResId = AppUtils.getCosmeticIconResId(context, position);
				if (cosmeticResId != 0) {
					imageView.setImageResource(cosmeticResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 7:
				final int beautyResId = AppUtils.getBeautyIconResId(context, position);
				if (beautyResId != 0) {
					imageView.setImageResource(beautyResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 8:
				final int beautyCosmeticsResId = AppUtils.getBeautyCosmeticsIconResId(context, position);
				if (beautyCosmeticsResId != 0) {
					imageView.setImageResource(beautyCosmeticsResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 9:
				final int yummyResId = AppUtils.getYummyIconResId(context, position);
				if (yummyResId != 0) {
					imageView.setImageResource(yummyResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 10:
				final int fruitResId = AppUtils.getFruitIconResId(context, position);
				if (fruitResId != 0) {
					imageView.setImageResource(fruitResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 11:
				final int fruitSaladResId = AppUtils.getFruitSaladIconResId(context, position);
				if (fruitSaladResId != 0) {
					imageView.setImageResource(fruitSaladResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 12:
				final int food3dResId = AppUtils.getFood3dIconResId(context, position);
				if (food3dResId != 0) {
					imageView.setImageResource(food3dResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 13:
				final int animalResId = AppUtils.getAnimalIconResId(context, position);
				if (animalResId != 0) {
					imageView.setImageResource(animalResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 14:
				final int numberResId = AppUtils.getNumberIconResId(context, position);
				if (numberResId != 0) {
					imageView.setImageResource(numberResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 15:
				final int characterResId = AppUtils.getCharacterIconResId(context, position);
				if (characterResId != 0) {
					imageView.setImageResource(characterResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 16:
				final int controlResId = AppUtils.getControlIconResId(context, position);
				if (controlResId != 0) {
					imageView.setImageResource(controlResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 17:
				final int blueVelvetResId = AppUtils.getBlueVelvetIconResId(context, position);
				if (blueVelvetResId != 0) {
					imageView.setImageResource(blueVelvetResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 18:
				final int minimalisticaResId = AppUtils.getMinimalisticaIconResId(context, position);
				if (minimalisticaResId != 0) {
					imageView.setImageResource(minimalisticaResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 19:
				final int minimalisticaRedResId = AppUtils.getMinimalisticaRedIconResId(context, position);
				if (minimalisticaRedResId != 0) {
					imageView.setImageResource(minimalisticaRedResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 20:
				final int medicalResId = AppUtils.getMedicalIconResId(context, position);
				if (medicalResId != 0) {
					imageView.setImageResource(medicalResId);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			default:
				break;
			}
			
			// The listener is set again on every bind because it captures position. A recycled
			// view must not keep reporting the cell it showed before.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// These defaults only remain if no case assigns; the default branch sets
					// R.drawable.icon and "icon" explicitly.
					int resId = 0;
					String iconName = "icon";
					
					switch (pageIndex) {
					case 0:
						resId = AppUtils.getBasicIconResId(context, position);
						// The name is looked up next to the id so the result carries both the
						// resource id and the icon name.
						iconName = AppUtils.getBasicIconName(position);
						break;
						
					case 1:
						resId = AppUtils.getCoquetteIconResId(context, position);
						iconName = AppUtils.getCoquetteIconName(position);
						break;
						
					case 2:
						resId = AppUtils.getTravelIconResId(context, position);
						iconName = AppUtils.getTravelIconName(position);
						break;
						
					case 3:
						resId = AppUtils.getChristmasIconResId(context, position);
						iconName = AppUtils.getChristmasIconName(position);
						break;
						
					case 4:
						resId = AppUtils.getStickerIconResId(context, position);
						iconName = AppUtils.getStickerIconName(position);
						break;
						
					case 5:
						resId = AppUtils.getWomenKitIconResId(context, position);
						iconName = AppUtils.getWomenKitIconName(position);
						break;
						
					case 6:
						resId = AppUtils.getCosmeticIconResId(context, position);
						iconName = AppUtils.getCosmeticIconName(position);
						break;
						
					case 7:
						resId = AppUtils.getBeautyIconResId(context, position);
						iconName = AppUtils.getBeautyIconName(position);
						break;
						
					case 8:
						resId = AppUtils.getBeautyCosmeticsIconResId(context, position);
						iconName = AppUtils.getBeautyCosmeticsIconName(position);
						break;
						
					case 9:
						resId = AppUtils.getYummyIconResId(context, position);
						iconName = AppUtils.getYummyIconName(position);
						break;
						
					case 10:
						resId = AppUtils.getFruitIconResId(context, position);
						iconName = AppUtils.getFruitIconName(position);
						break;
						
					case 11:
						resId = AppUtils.getFruitSaladIconResId(context, position);
						iconName = AppUtils.getFruitSaladIconName(position);
						break;
						
					case 12:
						resId = AppUtils.getFood3dIconResId(context, position);
						iconName = AppUtils.getFood3dIconName(position);
						break;
						
					case 13:
						resId = AppUtils.getAnimalIconResId(context, position);
						iconName = AppUtils.getAnimalIconName(position);
						break;
						
					case 14:
						resId = AppUtils.getNumberIconResId(context, position);
						iconName = AppUtils.getNumberIconName(position);
						break;
						
					case 15:
						resId = AppUtils.getCharacterIconResId(context, position);
						iconName = AppUtils.getCharacterIconName(position);
						break;
						
					case 16:
						resId = AppUtils.getControlIconResId(context, position);
						iconName = AppUtils.getControlIconName(position);
						break;
						
					case 17:
						resId = AppUtils.getBlueVelvetIconResId(context, position);
						iconName = AppUtils.getBlueVelvetIconName(position);
						break;
						
					case 18:
						resId = AppUtils.getMinimalisticaIconResId(context, position);
						iconName = AppUtils.getMinimalisticaIconName(position);
						break;
						
					case 19:
						resId = AppUtils.getMinimalisticaRedIconResId(context, position);
						iconName = AppUtils.getMinimalisticaRedIconName(position);
						break;
						
					case 20:
						resId = AppUtils.getMedicalIconResId(context, position);
						iconName = AppUtils.getMedicalIconName(position);
						break;
						
					default:
						resId = R.drawable.icon;
						iconName = "icon";
						break;
					}

					// MEMO_INDEX comes from the static BarMemoIconActivity.memoIndex, so this page
					// needs no reference to the memo being edited. MEMO_ICON holds the resource id
					// and MEMO_ICON_STRING the name.
					Intent data = new Intent();
					data.putExtra("MEMO_INDEX", BarMemoIconActivity.memoIndex);
					data.putExtra("MEMO_ICON", resId);
					data.putExtra("MEMO_ICON_STRING", iconName);
					
					// Records the page of the chosen icon in the default shared preferences under
					// "ICON_PAGE".
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("ICON_PAGE", pageIndex);
					// commit writes synchronously, so the page is stored before setResult and
					// finish below close the activity.
					editor.commit();
					
					((Activity) context).setResult(Activity.RESULT_OK, data);
					((Activity) context).finish();
				}
			});

			// Either the new or the recycled ImageView, now showing this position's icon and
			// carrying this position's click handler.
			return imageView;
		}
	}
}
