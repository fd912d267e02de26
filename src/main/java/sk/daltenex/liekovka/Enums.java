/*
 * Enum types for medication form, snooze delay and food timing, plus helpers that turn values into
 * localized strings from resources.
 */
package sk.daltenex.liekovka;

import android.content.Context;

public class Enums {
	public enum eTypLieku {
		none, tablety, kvapky, sacky, cajoveLyzicky, kavoveLyzicky, injekcie, sprej, krem
	}
	
	public enum eOdlozenie {
		none, min5, min20, min60
	}
	
	public enum ePodavanie {
		none, predJedlom, sJedlom, poJedle
	}
	
	/**
	 * Maps each food-timing value to its string resource.
	 */
	public static String getEnumDescription(Context ctx, ePodavanie value) {
		int res = 0;
		
		switch (value) {
			case none:
				res = R.string.jedlo_none;
				break;
			case predJedlom:
				res = R.string.pred_jedlom;
				break;
			case sJedlom:
				res = R.string.s_jedlom;
				break;
			case poJedle:
				res = R.string.po_jedle;
				break;
		}
		
		return ctx.getResources().getString(res);
	}

    /**
     * Builds the resource name "typLieku_<type>_<form>", where the form is chosen as follows: an
     * amount of 1 gives "1", an amount below 5 gives "2", a fractional amount from 5 up gives "p",
     * and anything else gives "5". For example, 2.5 tablety gives typLieku_tablety_2, 7.5 gives
     * the p form and 7 gives the 5 form.
     */
    public static String sklonujTypLieku(Context context, eTypLieku typLieku, double mnozstvo) {
        int resId = context.getResources().getIdentifier("typLieku_" + typLieku + "_" + (mnozstvo == 1 ? "1":  mnozstvo < 5 ? "2" : mnozstvo%1 != 0 ? "p" :  "5"), "string", context.getPackageName());
        return context.getString(resId);
    }
}
