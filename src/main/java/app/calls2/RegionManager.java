/*
 * Maps an ISO country code to a Region, ignoring case: GB gives UK, US gives US, CA gives CANADA
 * and BR gives BR. A null or empty code gives NONE. Any other code, such as FR, gives
 * NOT_SUPPORTED and logs an error.
 */
package app.calls2;

import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Region;
import com.solvidor.infrastructure.utils.StringUtils;

/**
 * Declared abstract and holding only a static method, so it is used without an instance.
 */
public abstract class RegionManager
{
    public static Region getRegion(String isoCode)
    {
        Region region;
        if (StringUtils.isNullOrEmpty(isoCode))
        {
            Logger.get().debug("RegionManager:ISOCodeToRegion() - region is null");
            region = Region.NONE;
        }
        else if (isoCode.equalsIgnoreCase("GB"))
        {
            region = Region.UK;
        }
        else if (isoCode.equalsIgnoreCase("US"))
        {
            region = Region.US;
        }
        else if (isoCode.equalsIgnoreCase("CA"))
        {
            region = Region.CANADA;
        }
        else if (isoCode.equalsIgnoreCase("BR"))
        {
            region = Region.BR;
        }
        else
        {
            Logger.get().error("RegionManager:ISOCodeToRegion() - region is not supported");
            region = Region.NOT_SUPPORTED;
        }

        return region;
    }
}
