package no.fenreza.findit.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.net.util.SubnetUtils;

/**
 * Holds a list of CIDR subnets. An empty list admits every address.
 */
public class IpRange {
    private final List<SubnetUtils.SubnetInfo> subnets;

    public IpRange() {
        this.subnets = Collections.emptyList();
    }

    public IpRange(String cidrs) {
        // A null or blank string gives no subnets, so contains() is true for every address. An
        // empty entry such as "a,,b" makes SubnetUtils throw.
        this(cidrs == null || cidrs.trim().isEmpty() ? new String[0] : cidrs.split(","));
    }

    public IpRange(String[] cidrs) {
        this.subnets = Arrays.stream(cidrs)
                .map(cidr -> {
                    SubnetUtils utils = new SubnetUtils(cidr.trim());
                    // A /31 or /32 has no network or broadcast address to leave out.
                    utils.setInclusiveHostCount(utils.getInfo().getAddressCountLong() == 0);
                    return utils.getInfo();
                })
                .collect(Collectors.toList());
    }

    public boolean contains(String address) {
        // SubnetUtils leaves out the network and broadcast addresses; a /31 or /32 counts every address.
        return subnets.isEmpty() ||
                subnets.stream().anyMatch(subnet -> subnet.isInRange(address));
    }
}
