/*
 * Turns a memo's font settings into one packed int and back, puts memo and picker icons into image
 * views, reports whether a network is up, and lists the icon names of each picker page. Font
 * values flow one way: getFontIndex packs a choice with the bold and italic flags, and
 * getFontStyle, isBold, isItalic, getTypeface and getFontWeight each read one part of that same
 * int. Icon names become drawable ids at call time through getDrawableId, so a name with no
 * drawable gives 0 rather than failing. Only setIconImage swaps that 0 for the app icon.
 */
package wan.util.barmemo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

/**
 * Shared helpers: font indices, row icons, the network state and the icon sets of the picker.
 */
public class AppUtils {

	/**
	 * The typefaces of str_array_font_options, in the same order.
	 */
	private static final Typeface[] TYPEFACES = { Typeface.DEFAULT, Typeface.SANS_SERIF,
			Typeface.SERIF, Typeface.MONOSPACE };

	/**
	 * A font index packs the font choice with bold (bit 0) and italic (bit 1): choice * 4 + italic
	 * * 2 + bold. The title's default 1 is the default font in bold.
	 */
	public static int getFontIndex(int style, boolean italic, boolean bold) {
		return style * 4 + (italic ? 2 : 0) + (bold ? 1 : 0);
	}

	/**
	 * Drops the two flag bits, so index 11 (2 * 4 + 2 + 1) gives choice 2.
	 */
	public static int getFontStyle(int index) {
		return index / 4;
	}

	/**
	 * Reads bit 0 only, so any odd index is bold, whatever the choice and the italic flag.
	 */
	public static boolean isBold(int index) {
		return (index & 1) != 0;
	}

	/**
	 * Reads bit 1, so indexes 2, 3, 6, 7, 10, 11 and so on are italic.
	 */
	public static boolean isItalic(int index) {
		return (index & 2) != 0;
	}

	/**
	 * Picks from TYPEFACES by the choice alone, so bold and italic are not applied here. An index
	 * of 16 or more, or below -3, has no entry and throws ArrayIndexOutOfBoundsException.
	 */
	public static Typeface getTypeface(int index) {
		return TYPEFACES[getFontStyle(index)];
	}

	/**
	 * 0 for the device's default font, which renderText makes bold with a fake stroke; the named
	 * families have a bold face of their own (700).
	 */
	public static int getFontWeight(int index) {
		return getFontStyle(index) == 0 ? 0 : 700;
	}

	public static void setIconResource(Context context, ImageView imageView, int resId) {
		imageView.setImageResource(resId);
	}

	/**
	 * Shows the drawable of that name, or the app icon when there is none.
	 */
	public static void setIconImage(Context context, ImageView imageView, String name) {
		// Resource id 0 is never given to a drawable, so it marks a name with no match.
		int resId = getDrawableId(context, name);
		imageView.setImageResource(resId != 0 ? resId : R.drawable.icon);
	}

	/**
	 * The largest side of a row's icon for the memo's icon size 1 to 5: 24dp to 56dp.
	 */
	public static int iconSizeToPx(int size) {
		// Uses the system density, not the context's, so at density 2.0 size 3 gives (16 + 24) * 2
		// = 80px. The cast truncates any fraction: size 1 at density 1.5 is exactly 36px, but
		// other products lose their fractional part. Sizes outside 1 to 5 are not clamped.
		return (int) ((16 + 8 * size) * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int getGridIconSize(Context context) {
		// Every grid cell is a fixed 64dp, converted by the list screen's dpToPx helper, whatever
		// a memo's icon size is.
		return BarMemoListActivity.dpToPx(context, 64);
	}

	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		// getActiveNetworkInfo is null when no network is active, and the null check turns that
		// into false; a network that exists but is still connecting also counts as offline.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The drawable's id looked up by name; 0 when there is none.
	 */
	private static int getDrawableId(Context context, String name) {
		// Searches only this app's package for a drawable with exactly that bare name, such as
		// ic_memo_basic_star, and repeats the lookup on every call.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * Builds full drawable names in argument order, so icons("travel", "plane") gives
	 * ic_memo_travel_plane.
	 */
	private static String[] icons(String set, String... things) {
		String[] names = new String[things.length];
		for (int i = 0; i < things.length; i++) {
			names[i] = "ic_memo_" + set + "_" + things[i];
		}
		return names;
	}

	// Icon sets, in IconPagerAdapter.PAGE_TITLES order. ic_memo_trans is the no-icon choice.
	private static final String[] BASIC = { "ic_memo_trans", "ic_memo_basic_heart",
			"ic_memo_basic_shopping_basket", "ic_memo_basic_star" };
	/**
	 * BASIC is spelled out because its first entry does not follow the ic_memo_<set>_<thing>
	 * pattern; every set built with icons has three entries, and BASIC has four.
	 */
	private static final String[] COQUETTE = icons("coquette", "coffee_cup", "ribbon", "lipstick");
	private static final String[] TRAVEL = icons("travel", "plane", "suitcase", "map");
	private static final String[] CHRISTMAS = icons("christmas", "tree", "bell", "gift");
	private static final String[] STICKER = icons("sticker", "smile", "check", "flag");
	private static final String[] WOMEN_KIT = icons("womenkit", "bag", "mirror", "dress");
	private static final String[] COSMETIC = icons("cosmetic", "lipstick", "perfume", "brush");
	private static final String[] BEAUTY = icons("beauty", "nail", "comb", "flower");
	private static final String[] BEAUTY_COSMETICS = icons("beautycosmetics", "cream", "powder",
			"mascara");
	private static final String[] YUMMY = icons("yummy", "cake", "candy", "donut");
	private static final String[] FRUIT = icons("fruit", "apple", "banana", "cherry");
	private static final String[] FRUIT_SALAD = icons("fruitsalad", "kiwi", "lemon", "grape");
	private static final String[] FOOD_3D = icons("food3d", "burger", "pizza", "noodle");
	private static final String[] ANIMAL = icons("animal", "cat", "dog", "bird");
	private static final String[] NUMBER = icons("number", "one", "two", "three");
	private static final String[] CHARACTER = icons("character", "a", "b", "c");
	private static final String[] CONTROL = icons("control", "play", "pause", "stop");
	private static final String[] BLUE_VELVET = icons("bluevelvet", "phone", "mail", "clock");
	private static final String[] MINIMALISTICA = icons("minimalistica", "home", "pin", "bulb");
	/**
	 * Reuses the things of MINIMALISTICA with a different set prefix, so the two pages resolve
	 * different drawables such as ic_memo_minimalistica_home and ic_memo_minimalisticared_home.
	 */
	private static final String[] MINIMALISTICA_RED = icons("minimalisticared", "home", "pin",
			"bulb");
	private static final String[] MEDICAL = icons("medical", "pill", "cross", "heartbeat");

	/**
	 * Each set has the same three accessors. The count bounds the index, and the id is looked up
	 * on each call and is 0 for a name with no drawable. An index outside 0 to count - 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getBasicIconCount() { return BASIC.length; }
	public static String getBasicIconName(int i) { return BASIC[i]; }
	public static int getBasicIconResId(Context context, int i) { return getDrawableId(context, BASIC[i]); }

	public static int getCoquetteIconCount() { return COQUETTE.length; }
	public static String getCoquetteIconName(int i) { return COQUETTE[i]; }
	public static int getCoquetteIconResId(Context context, int i) { return getDrawableId(context, COQUETTE[i]); }

	public static int getTravelIconCount() { return TRAVEL.length; }
	public static String getTravelIconName(int i) { return TRAVEL[i]; }
	public static int getTravelIconResId(Context context, int i) { return getDrawableId(context, TRAVEL[i]); }

	public static int getChristmasIconCount() { return CHRISTMAS.length; }
	public static String getChristmasIconName(int i) { return CHRISTMAS[i]; }
	public static int getChristmasIconResId(Context context, int i) { return getDrawableId(context, CHRISTMAS[i]); }

	public static int getStickerIconCount() { return STICKER.length; }
	public static String getStickerIconName(int i) { return STICKER[i]; }
	public static int getStickerIconResId(Context context, int i) { return getDrawableId(context, STICKER[i]); }

	public static int getWomenKitIconCount() { return WOMEN_KIT.length; }
	public static String getWomenKitIconName(int i) { return WOMEN_KIT[i]; }
	public static int getWomenKitIconResId(Context context, int i) { return getDrawableId(context, WOMEN_KIT[i]); }

	public static int getCosmeticIconCount() { return COSMETIC.length; }
	public static String getCosmeticIconName(int i) { return COSMETIC[i]; }
	public static int getCosmeticIconResId(Context context, int i) { return getDrawableId(context, COSMETIC[i]); }

	public static int getBeautyIconCount() { return BEAUTY.length; }
	public static String getBeautyIconName(int i) { return BEAUTY[i]; }
	public static int getBeautyIconResId(Context context, int i) { return getDrawableId(context, BEAUTY[i]); }

	public static int getBeautyCosmeticsIconCount() { return BEAUTY_COSMETICS.length; }
	public static String getBeautyCosmeticsIconName(int i) { return BEAUTY_COSMETICS[i]; }
	public static int getBeautyCosmeticsIconResId(Context context, int i) { return getDrawableId(context, BEAUTY_COSMETICS[i]); }

	public static int getYummyIconCount() { return YUMMY.length; }
	public static String getYummyIconName(int i) { return YUMMY[i]; }
	public static int getYummyIconResId(Context context, int i) { return getDrawableId(context, YUMMY[i]); }

	public static int getFruitIconCount() { return FRUIT.length; }
	public static String getFruitIconName(int i) { return FRUIT[i]; }
	public static int getFruitIconResId(Context context, int i) { return getDrawableId(context, FRUIT[i]); }

	public static int getFruitSaladIconCount() { return FRUIT_SALAD.length; }
	public static String getFruitSaladIconName(int i) { return FRUIT_SALAD[i]; }
	public static int getFruitSaladIconResId(Context context, int i) { return getDrawableId(context, FRUIT_SALAD[i]); }

	public static int getFood3dIconCount() { return FOOD_3D.length; }
	public static String getFood3dIconName(int i) { return FOOD_3D[i]; }
	public static int getFood3dIconResId(Context context, int i) { return getDrawableId(context, FOOD_3D[i]); }

	public static int getAnimalIconCount() { return ANIMAL.length; }
	public static String getAnimalIconName(int i) { return ANIMAL[i]; }
	public static int getAnimalIconResId(Context context, int i) { return getDrawableId(context, ANIMAL[i]); }

	public static int getNumberIconCount() { return NUMBER.length; }
	public static String getNumberIconName(int i) { return NUMBER[i]; }
	public static int getNumberIconResId(Context context, int i) { return getDrawableId(context, NUMBER[i]); }

	public static int getCharacterIconCount() { return CHARACTER.length; }
	public static String getCharacterIconName(int i) { return CHARACTER[i]; }
	public static int getCharacterIconResId(Context context, int i) { return getDrawableId(context, CHARACTER[i]); }

	public static int getControlIconCount() { return CONTROL.length; }
	public static String getControlIconName(int i) { return CONTROL[i]; }
	public static int getControlIconResId(Context context, int i) { return getDrawableId(context, CONTROL[i]); }

	public static int getBlueVelvetIconCount() { return BLUE_VELVET.length; }
	public static String getBlueVelvetIconName(int i) { return BLUE_VELVET[i]; }
	public static int getBlueVelvetIconResId(Context context, int i) { return getDrawableId(context, BLUE_VELVET[i]); }

	public static int getMinimalisticaIconCount() { return MINIMALISTICA.length; }
	public static String getMinimalisticaIconName(int i) { return MINIMALISTICA[i]; }
	public static int getMinimalisticaIconResId(Context context, int i) { return getDrawableId(context, MINIMALISTICA[i]); }

	public static int getMinimalisticaRedIconCount() { return MINIMALISTICA_RED.length; }
	public static String getMinimalisticaRedIconName(int i) { return MINIMALISTICA_RED[i]; }
	public static int getMinimalisticaRedIconResId(Context context, int i) { return getDrawableId(context, MINIMALISTICA_RED[i]); }

	/**
	 * This is the last set. A set added after it needs its own three accessors and a matching page
	 * in IconPagerAdapter.PAGE_TITLES, because sets are tied to pages only by order.
	 */
	public static int getMedicalIconCount() { return MEDICAL.length; }
	public static String getMedicalIconName(int i) { return MEDICAL[i]; }
	public static int getMedicalIconResId(Context context, int i) { return getDrawableId(context, MEDICAL[i]); }
}
