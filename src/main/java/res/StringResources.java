/*
 * Exposes the resource ids of the per-environment server URL strings, so code choosing an
 * environment can turn one into a URL with Context.getString. The fields hold ids, not URLs. They
 * are static and not final, so an assignment anywhere changes the id that every later reader
 * resolves.
 */
package res;

import com.solvidor.MobileExtension.R;

/**
 * The server URL of each environment, as R.string resource ids; resolve them through a Context.
 */
public abstract class StringResources {
	public static int prod_server_url = R.string.prod_server_url;
	public static int cms_server_url = R.string.cms_server_url;
	public static int beta_server_url = R.string.beta_server_url;
	public static int pre_prod_server_url = R.string.pre_prod_server_url;
	public static int rdie_server_url = R.string.rdie_server_url;
	public static int rdie_https_server_url = R.string.rdie_https_server_url;
	public static int qa_server_url = R.string.qa_server_url;
	public static int qa1_server_url = R.string.qa1_server_url;
	public static int qa2_server_url = R.string.qa2_server_url;
	public static int dev_int_server_url = R.string.dev_int_server_url;
	public static int dev_lab_server_url = R.string.dev_lab_server_url;
	public static int systest_a_server_url = R.string.systest_a_server_url;
	public static int systest_b_server_url = R.string.systest_b_server_url;
	public static int training_server_url = R.string.training_server_url;
	public static int solvidor_labs_server_url = R.string.solvidor_labs_server_url;
	/**
	 * These two names lack the _server_url suffix, but they hold string resource ids of the same
	 * kind as the fields above.
	 */
	public static int rdie_in_a_box_a = R.string.rdie_in_a_box_a;
	public static int rdie_in_a_box_b = R.string.rdie_in_a_box_b;
}
