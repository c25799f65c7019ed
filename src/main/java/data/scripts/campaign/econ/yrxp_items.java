/*
 * Holds two public string constants used as identifiers elsewhere.
 */
package data.scripts.campaign.econ;

public class yrxp_items {
	public static final String CD = "yrxp_music";
	public static final String FASHION = "yrxp_clothes";
}
