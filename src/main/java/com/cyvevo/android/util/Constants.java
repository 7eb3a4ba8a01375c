/*
 * Holds fixed strings shared across the app: two key strings, the identity of every environment,
 * asset file names and an external page address. Each environment is described by four parallel
 * constants: an EnvironmentType, a lowercase id, a display name, and a folder path that is always
 * the id followed by a slash. ENVIRONMENT_IDS gathers the sixteen ids into one ordered list. Asset
 * names are bare file names, and COIN_PATH alone carries a folder.
 */
package com.cyvevo.android.util;

import java.util.ArrayList;

public class Constants {

    /**
     * The value repeats the constant's name exactly; callers should use this constant rather than
     * retyping the text, so that both ends of a lookup agree.
     */
    public static final String CURRENT_ENVIRONMENT_KEY = "CURRENT_ENVIRONMENT_KEY";

    /**
     * A prefix ending in a hyphen; any text appended to it follows the hyphen directly, with no
     * further separator.
     */
    public static final String PURCHASED_PREFIX_KEY = "purchased-";

    // START Environment constants
    public static final EnvironmentType STEVE_ENVIRONMENT_TYPE = EnvironmentType.FREE;
    /**
     * The only environment given FREE, set on the line above; its id, name and folder follow the
     * same pattern as every other environment.
     */
    public static final String STEVE_ENVIRONMENT_ID = "steve";
    public static final String STEVE_ENVIRONMENT_NAME = "Steve";
    public static final String STEVE_ENVIRONMENT_PATH = "steve/";

    /**
     * The only environment typed LIKE_IN_FACEBOOK; all fourteen environments declared after it are
     * typed IAP.
     */
    public static final EnvironmentType ANGRY_CAT_ENVIRONMENT_TYPE = EnvironmentType.LIKE_IN_FACEBOOK;
    public static final String ANGRY_CAT_ENVIRONMENT_ID = "angrycat";
    public static final String ANGRY_CAT_ENVIRONMENT_NAME = "Angry Cat";
    public static final String ANGRY_CAT_ENVIRONMENT_PATH = "angrycat/";

    /**
     * From here through Zvi each block repeats the same pattern: type IAP, a lowercase id, a
     * display name starting with a capital, and a path equal to the id plus a slash.
     */
    public static final EnvironmentType ALEX_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String ALEX_ENVIRONMENT_ID = "alex";
    public static final String ALEX_ENVIRONMENT_NAME = "Alex";
    public static final String ALEX_ENVIRONMENT_PATH = "alex/";

    public static final EnvironmentType DUNCAN_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String DUNCAN_ENVIRONMENT_ID = "duncan";
    public static final String DUNCAN_ENVIRONMENT_NAME = "Duncan";
    public static final String DUNCAN_ENVIRONMENT_PATH = "duncan/";

    public static final EnvironmentType AROS_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String AROS_ENVIRONMENT_ID = "aros";
    public static final String AROS_ENVIRONMENT_NAME = "Aros";
    public static final String AROS_ENVIRONMENT_PATH = "aros/";

    public static final EnvironmentType BATGGY_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String BATGGY_ENVIRONMENT_ID = "batggy";
    public static final String BATGGY_ENVIRONMENT_NAME = "Batggy";
    public static final String BATGGY_ENVIRONMENT_PATH = "batggy/";

    public static final EnvironmentType DYLEN_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String DYLEN_ENVIRONMENT_ID = "dylen";
    public static final String DYLEN_ENVIRONMENT_NAME = "Dylen";
    public static final String DYLEN_ENVIRONMENT_PATH = "dylen/";

    public static final EnvironmentType EMI_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String EMI_ENVIRONMENT_ID = "emi";
    public static final String EMI_ENVIRONMENT_NAME = "Emi";
    public static final String EMI_ENVIRONMENT_PATH = "emi/";

    public static final EnvironmentType FROSTCLAW_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String FROSTCLAW_ENVIRONMENT_ID = "frostclaw";
    public static final String FROSTCLAW_ENVIRONMENT_NAME = "Frostclaw";
    public static final String FROSTCLAW_ENVIRONMENT_PATH = "frostclaw/";

    public static final EnvironmentType LAYE_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String LAYE_ENVIRONMENT_ID = "laye";
    public static final String LAYE_ENVIRONMENT_NAME = "Laye";
    public static final String LAYE_ENVIRONMENT_PATH = "laye/";

    public static final EnvironmentType NOCTURNE_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String NOCTURNE_ENVIRONMENT_ID = "nocturne";
    public static final String NOCTURNE_ENVIRONMENT_NAME = "Nocturne";
    public static final String NOCTURNE_ENVIRONMENT_PATH = "nocturne/";

    public static final EnvironmentType SAM_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String SAM_ENVIRONMENT_ID = "sam";
    public static final String SAM_ENVIRONMENT_NAME = "Sam";
    public static final String SAM_ENVIRONMENT_PATH = "sam/";

    public static final EnvironmentType TRUMP_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String TRUMP_ENVIRONMENT_ID = "trump";
    public static final String TRUMP_ENVIRONMENT_NAME = "Trump";
    public static final String TRUMP_ENVIRONMENT_PATH = "trump/";

    public static final EnvironmentType VERYDOG_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String VERYDOG_ENVIRONMENT_ID = "verydog";
    public static final String VERYDOG_ENVIRONMENT_NAME = "VeryDog";
    public static final String VERYDOG_ENVIRONMENT_PATH = "verydog/";

    public static final EnvironmentType ZERO_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String ZERO_ENVIRONMENT_ID = "zero";
    public static final String ZERO_ENVIRONMENT_NAME = "Zero";
    public static final String ZERO_ENVIRONMENT_PATH = "zero/";

    public static final EnvironmentType ZVI_ENVIRONMENT_TYPE = EnvironmentType.IAP;
    public static final String ZVI_ENVIRONMENT_ID = "zvi";
    public static final String ZVI_ENVIRONMENT_NAME = "Zvi";
    public static final String ZVI_ENVIRONMENT_PATH = "zvi/";

    /**
     * A shared folder separate from the per-environment ones. Like them it ends in a slash, so a
     * file name can be appended directly; COIN_PATH is built from it.
     */
    public static final String DEFAULT_ENVIRONMENT_PATH = "environments/";

    /**
     * Built as an anonymous ArrayList subclass whose instance initializer adds each id, so the
     * list is filled when Constants is initialized. It holds all 16 ids: FREE first, then
     * LIKE_IN_FACEBOOK, then the IAP ones in declaration order. A new environment's id appears
     * here only if it is added to this block. The final modifier fixes only the reference, not the
     * contents.
     */
    public static final ArrayList<String> ENVIRONMENT_IDS = new ArrayList<String>() {
        {
            add(STEVE_ENVIRONMENT_ID);
            add(ANGRY_CAT_ENVIRONMENT_ID);
            add(ALEX_ENVIRONMENT_ID);
            add(DUNCAN_ENVIRONMENT_ID);
            add(AROS_ENVIRONMENT_ID);
            add(BATGGY_ENVIRONMENT_ID);
            add(DYLEN_ENVIRONMENT_ID);
            add(EMI_ENVIRONMENT_ID);
            add(FROSTCLAW_ENVIRONMENT_ID);
            add(LAYE_ENVIRONMENT_ID);
            add(NOCTURNE_ENVIRONMENT_ID);
            add(SAM_ENVIRONMENT_ID);
            add(TRUMP_ENVIRONMENT_ID);
            add(VERYDOG_ENVIRONMENT_ID);
            add(ZERO_ENVIRONMENT_ID);
            add(ZVI_ENVIRONMENT_ID);
        }
    };
    // END Environment constants

    // START Assets
    public static final String BACKGROUND_ASSET_NAME = "background.png";
    /**
     * Asset names carry no folder; joining one to an environment path, such as
     * STEVE_ENVIRONMENT_PATH plus this name, gives steve/ground.png.
     */
    public static final String GROUND_ASSET_NAME = "ground.png";
    public static final String JUMPING_ASSET_NAME = "jumping.png";
    public static final String DEFEATED_ASSET_NAME = "defeated.png";
    /**
     * Enemy images are numbered 1 to 6 and the running frames below are numbered 1 to 4, with no
     * zero-numbered file.
     */
    public static final String ENEMY_1_ASSET_NAME = "enemy1.png";
    public static final String ENEMY_2_ASSET_NAME = "enemy2.png";
    public static final String ENEMY_3_ASSET_NAME = "enemy3.png";
    public static final String ENEMY_4_ASSET_NAME = "enemy4.png";
    public static final String ENEMY_5_ASSET_NAME = "enemy5.png";
    public static final String ENEMY_6_ASSET_NAME = "enemy6.png";
    public static final String RUNNING_1_ASSET_NAME = "running1.png";
    public static final String RUNNING_2_ASSET_NAME = "running2.png";
    public static final String RUNNING_3_ASSET_NAME = "running3.png";
    public static final String RUNNING_4_ASSET_NAME = "running4.png";
    /**
     * Resolves to environments/coin.png. It is the only asset constant here that includes a
     * folder, and that folder is the shared one rather than an environment's own.
     */
    public static final String COIN_PATH = DEFAULT_ENVIRONMENT_PATH + "coin.png";

    // END Assets

    public static final String FACEBOOK_URL = "https://facebook.com/examplestudio";

}
