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

  Context context;
  GridView gridView;
  /**
   * Selects the icon set, 0 to 20 in the order of IconPagerAdapter.PAGE_TITLES. Any other value
   * gives an empty grid.
   */
  int pageIndex;
  
  /**
   * The framework rebuilds a fragment, for example after a rotation, with this constructor; onCreate
   * then takes the activity and the saved page.
   */
  public IconGridFragment() {
  }

  /**
   * The page is fixed at construction. The context is used for lookups, sizes and preferences, and
   * as the activity that receives the result.
   */
  public IconGridFragment(Context context, int page) {
    this.context = context;
    this.pageIndex = page;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
    if (savedInstanceState != null) pageIndex = savedInstanceState.getInt("PAGE");
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with attachToRoot false; the fragment manager adds the returned view to the
    // container.
    View rootView = inflater.inflate(R.layout.barmemo_grid_icon, container, false);

    gridView = (GridView) rootView.findViewById(R.id.gridIcon);
    gridView.setAdapter(new IconGridAdapter());   

    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    out.putInt("PAGE", pageIndex);
  }
  
  /**
   * Serves the icons of page pageIndex. getCount, getItem, getView and the click handler each
   * switch on it, so a new set must be added to all four under the same index.
   */
  public class IconGridAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			// Stays 0 for an unknown page, which leaves the grid empty.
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
				
			default:
				break;
			}
			
			return result;
		}

		@Override
	  public final Object getItem(int i) {
	    // Null for an unknown page; otherwise the resource id looked up for position i.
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
	    // The position doubles as the id.
	    return i;
	  }
		
		/* (非 Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			
			// Only newly created views get the scale type and the square size from
			// getGridIconSize. Recycled views keep the size they were given.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				final int px = AppUtils.getGridIconSize(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(px, px));
			} else {
				imageView = (ImageView) convertView;
			}
			
			// A resource id of 0 is never valid, so it marks a failed lookup; such cells show
			// R.drawable.icon instead.
			switch (pageIndex) {
			case 0:
				final int rid0 = AppUtils.getBasicIconResId(context, position);
				if (rid0 != 0) {
					imageView.setImageResource(rid0);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 1:
				final int rid8 = AppUtils.getCoquetteIconResId(context, position);
				if (rid8 != 0) {
					imageView.setImageResource(rid8);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 2:
				final int rid5 = AppUtils.getTravelIconResId(context, position);
				if (rid5 != 0) {
					imageView.setImageResource(rid5);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 3:
				final int rid2 = AppUtils.getChristmasIconResId(context, position);
				if (rid2 != 0) {
					imageView.setImageResource(rid2);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 4:
				final int rid3 = AppUtils.getStickerIconResId(context, position);
				if (rid3 != 0) {
					imageView.setImageResource(rid3);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 5:
				final int rid14 = AppUtils.getWomenKitIconResId(context, position);
				if (rid14 != 0) {
					imageView.setImageResource(rid14);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 6:
				final int rid13 = AppUtils.getCosmeticIconResId(context, position);
				if (rid13 != 0) {
					imageView.setImageResource(rid13);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 7:
				final int rid4 = AppUtils.getBeautyIconResId(context, position);
				if (rid4 != 0) {
					imageView.setImageResource(rid4);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 8:
				final int rid1 = AppUtils.getBeautyCosmeticsIconResId(context, position);
				if (rid1 != 0) {
					imageView.setImageResource(rid1);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 9:
				final int rid18 = AppUtils.getYummyIconResId(context, position);
				if (rid18 != 0) {
					imageView.setImageResource(rid18);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 10:
				final int rid9 = AppUtils.getFruitIconResId(context, position);
				if (rid9 != 0) {
					imageView.setImageResource(rid9);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 11:
				final int rid10 = AppUtils.getFruitSaladIconResId(context, position);
				if (rid10 != 0) {
					imageView.setImageResource(rid10);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 12:
				final int rid17 = AppUtils.getFood3dIconResId(context, position);
				if (rid17 != 0) {
					imageView.setImageResource(rid17);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 13:
				final int rid16 = AppUtils.getAnimalIconResId(context, position);
				if (rid16 != 0) {
					imageView.setImageResource(rid16);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 14:
				final int rid15 = AppUtils.getNumberIconResId(context, position);
				if (rid15 != 0) {
					imageView.setImageResource(rid15);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 15:
				final int rid7 = AppUtils.getCharacterIconResId(context, position);
				if (rid7 != 0) {
					imageView.setImageResource(rid7);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 16:
				final int rid12 = AppUtils.getControlIconResId(context, position);
				if (rid12 != 0) {
					imageView.setImageResource(rid12);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 17:
				final int rid6 = AppUtils.getBlueVelvetIconResId(context, position);
				if (rid6 != 0) {
					imageView.setImageResource(rid6);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 18:
				final int rid19 = AppUtils.getMinimalisticaIconResId(context, position);
				if (rid19 != 0) {
					imageView.setImageResource(rid19);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 19:
				final int rid20 = AppUtils.getMinimalisticaRedIconResId(context, position);
				if (rid20 != 0) {
					imageView.setImageResource(rid20);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			case 20:
				final int rid11 = AppUtils.getMedicalIconResId(context, position);
				if (rid11 != 0) {
					imageView.setImageResource(rid11);
				} else {
					imageView.setImageResource(R.drawable.icon);
				}
				break;
				
			default:
				break;
			}
			
			// Set on every bind, because a recycled view would otherwise keep the listener and
			// position of the cell it showed before.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// These defaults are overwritten by every known page.
					int rid = 0;
					String iconStringRid = "icon";
					
					switch (pageIndex) {
					case 0:
						rid = AppUtils.getBasicIconResId(context, position);
						iconStringRid = AppUtils.getBasicIconName(position);
						break;
						
					case 1:
						rid = AppUtils.getCoquetteIconResId(context, position);
						iconStringRid = AppUtils.getCoquetteIconName(position);
						break;
						
					case 2:
						rid = AppUtils.getTravelIconResId(context, position);
						iconStringRid = AppUtils.getTravelIconName(position);
						break;
						
					case 3:
						rid = AppUtils.getChristmasIconResId(context, position);
						iconStringRid = AppUtils.getChristmasIconName(position);
						break;
						
					case 4:
						rid = AppUtils.getStickerIconResId(context, position);
						iconStringRid = AppUtils.getStickerIconName(position);
						break;
						
					case 5:
						rid = AppUtils.getWomenKitIconResId(context, position);
						iconStringRid = AppUtils.getWomenKitIconName(position);
						break;
						
					case 6:
						rid = AppUtils.getCosmeticIconResId(context, position);
						iconStringRid = AppUtils.getCosmeticIconName(position);
						break;
						
					case 7:
						rid = AppUtils.getBeautyIconResId(context, position);
						iconStringRid = AppUtils.getBeautyIconName(position);
						break;
						
					case 8:
						rid = AppUtils.getBeautyCosmeticsIconResId(context, position);
						iconStringRid = AppUtils.getBeautyCosmeticsIconName(position);
						break;
						
					case 9:
						rid = AppUtils.getYummyIconResId(context, position);
						iconStringRid = AppUtils.getYummyIconName(position);
						break;
						
					case 10:
						rid = AppUtils.getFruitIconResId(context, position);
						iconStringRid = AppUtils.getFruitIconName(position);
						break;
						
					case 11:
						rid = AppUtils.getFruitSaladIconResId(context, position);
						iconStringRid = AppUtils.getFruitSaladIconName(position);
						break;
						
					case 12:
						rid = AppUtils.getFood3dIconResId(context, position);
						iconStringRid = AppUtils.getFood3dIconName(position);
						break;
						
					case 13:
						rid = AppUtils.getAnimalIconResId(context, position);
						iconStringRid = AppUtils.getAnimalIconName(position);
						break;
						
					case 14:
						rid = AppUtils.getNumberIconResId(context, position);
						iconStringRid = AppUtils.getNumberIconName(position);
						break;
						
					case 15:
						rid = AppUtils.getCharacterIconResId(context, position);
						iconStringRid = AppUtils.getCharacterIconName(position);
						break;
						
					case 16:
						rid = AppUtils.getControlIconResId(context, position);
						iconStringRid = AppUtils.getControlIconName(position);
						break;
						
					case 17:
						rid = AppUtils.getBlueVelvetIconResId(context, position);
						iconStringRid = AppUtils.getBlueVelvetIconName(position);
						break;
						
					case 18:
						rid = AppUtils.getMinimalisticaIconResId(context, position);
						iconStringRid = AppUtils.getMinimalisticaIconName(position);
						break;
						
					case 19:
						rid = AppUtils.getMinimalisticaRedIconResId(context, position);
						iconStringRid = AppUtils.getMinimalisticaRedIconName(position);
						break;
						
					case 20:
						rid = AppUtils.getMedicalIconResId(context, position);
						iconStringRid = AppUtils.getMedicalIconName(position);
						break;
						
					// The name "icon" makes MemoItemAdapter draw from the resource id instead of
					// looking the icon up by name.
					default:
						rid = R.drawable.icon;
						iconStringRid = "icon";
						break;
					}

					// Result for the caller: MEMO_INDEX is the memo being edited, MEMO_ICON the
					// resource id and MEMO_ICON_STRING the icon name. context must be the hosting
					// Activity, which gets this result and is then finished.
					Intent data = new Intent();
					data.putExtra("MEMO_INDEX", BarMemoIconActivity.memoIndex);
					data.putExtra("MEMO_ICON", rid);
					data.putExtra("MEMO_ICON_STRING", iconStringRid);
					
					// Remembers the page of the chosen icon. commit writes synchronously, so the
					// value is stored before the activity finishes.
					SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = prf.edit();
					editor.putInt("ICON_PAGE", pageIndex);
					editor.commit();
					
					((Activity) context).setResult(Activity.RESULT_OK, data);
					((Activity) context).finish();
				}
			});

			return imageView;
		}
	}
}
