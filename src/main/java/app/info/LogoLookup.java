/*
 * Maps a short code string to the drawable resource id of its logo, with one fixed branch per
 * known code. Any code not in the list, including null, gets the "bj" logo instead, so the method
 * always returns a drawable id.
 */
package app.info;

import com.jalvovia.metromantb.R;

/**
 * Holds no state. The whole mapping lives in the chain of string comparisons in logoResource, so
 * adding a code means adding one branch together with its drawable.
 */
public class LogoLookup {
    /**
     * Compares name against each listed two-letter code in turn and returns the matching
     * R.drawable id. Each code appears once, so the order of the branches does not change the
     * result. Matching is exact and case-sensitive, so "BJ" or " bj" match nothing and fall
     * through.
     */
    public static int logoResource(String name) {
        // The literal is the receiver of equals, so a null name fails every test and reaches the
        // fallback instead of throwing NullPointerException.
        if ("am".equals(name)) {
            return R.drawable.logo_am;
        }
        else if ("bj".equals(name)) {
            return R.drawable.logo_bj;
        }
        else if ("cs".equals(name)) {
            return R.drawable.logo_cs;
        }
        else if ("cd".equals(name)) {
            return R.drawable.logo_cd;
        }
        else if ("cq".equals(name)) {
            return R.drawable.logo_cq;
        }
        else if ("cc".equals(name)) {
            return R.drawable.logo_cc;
        }
        else if ("cz".equals(name)) {
            return R.drawable.logo_cz;
        }
        else if ("dg".equals(name)) {
            return R.drawable.logo_dg;
        }
        else if ("dl".equals(name)) {
            return R.drawable.logo_dl;
        }
        else if ("fs".equals(name)) {
            return R.drawable.logo_fs;
        }
        else if ("fz".equals(name)) {
            return R.drawable.logo_fz;
        }
        else if ("gx".equals(name)) {
            return R.drawable.logo_gx;
        }
        else if ("gy".equals(name)) {
            return R.drawable.logo_gy;
        }
        else if ("gz".equals(name)) {
            return R.drawable.logo_gz;
        }
        else if ("hb".equals(name)) {
            return R.drawable.logo_hb;
        }
        else if ("hh".equals(name)) {
            return R.drawable.logo_hh;
        }
        else if ("hz".equals(name)) {
            return R.drawable.logo_hz;
        }
        else if ("hf".equals(name)) {
            return R.drawable.logo_hf;
        }
        else if ("hk".equals(name)) {
            return R.drawable.logo_hk;
        }
        else if ("jh".equals(name)) {
            return R.drawable.logo_jh;
        }
        else if ("jn".equals(name)) {
            return R.drawable.logo_jn;
        }
        else if ("km".equals(name)) {
            return R.drawable.logo_km;
        }
        else if ("ly".equals(name)) {
            return R.drawable.logo_ly;
        }
        else if ("lz".equals(name)) {
            return R.drawable.logo_lz;
        }
        else if ("nb".equals(name)) {
            return R.drawable.logo_nb;
        }
        else if ("nc".equals(name)) {
            return R.drawable.logo_nc;
        }
        else if ("nn".equals(name)) {
            return R.drawable.logo_nn;
        }
        else if ("nj".equals(name)) {
            return R.drawable.logo_nj;
        }
        else if ("nt".equals(name)) {
            return R.drawable.logo_nt;
        }
        else if ("qd".equals(name)) {
            return R.drawable.logo_qd;
        }
        else if ("sh".equals(name)) {
            return R.drawable.logo_sh;
        }
        else if ("su".equals(name)) {
            return R.drawable.logo_su;
        }
        else if ("sz".equals(name)) {
            return R.drawable.logo_sz;
        }
        else if ("sx".equals(name)) {
            return R.drawable.logo_sx;
        }
        else if ("sy".equals(name)) {
            return R.drawable.logo_sy;
        }
        else if ("sj".equals(name)) {
            return R.drawable.logo_sj;
        }
        else if ("tj".equals(name)) {
            return R.drawable.logo_tj;
        }
        else if ("tc".equals(name)) {
            return R.drawable.logo_tc;
        }
        else if ("tb".equals(name)) {
            return R.drawable.logo_tb;
        }
        else if ("ty".equals(name)) {
            return R.drawable.logo_ty;
        }
        else if ("tz".equals(name)) {
            return R.drawable.logo_tz;
        }
        else if ("wx".equals(name)) {
            return R.drawable.logo_wx;
        }
        else if ("wu".equals(name)) {
            return R.drawable.logo_wu;
        }
        else if ("wz".equals(name)) {
            return R.drawable.logo_wz;
        }
        else if ("wl".equals(name)) {
            return R.drawable.logo_wl;
        }
        else if ("wh".equals(name)) {
            return R.drawable.logo_wh;
        }
        else if ("xa".equals(name)) {
            return R.drawable.logo_xa;
        }
        else if ("xm".equals(name)) {
            return R.drawable.logo_xm;
        }
        else if ("xz".equals(name)) {
            return R.drawable.logo_xz;
        }
        else if ("zz".equals(name)) {
            return R.drawable.logo_zz;
        }
        // Unknown, empty and null names all land here and get the same id as a real "bj" match. A
        // caller cannot tell a miss from a hit by the return value.
        return R.drawable.logo_bj;
    }
}
