package com.xd.intl.common.net;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.XDConfigManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game-server hosts every client's request is sent to (see ChangeHostInterceptor). Each host
 * starts with a weight by its place in the list; poll answers the heaviest, a failed call drops
 * that host below all others and a completed call gives it its starting weight back.
 */
public class HostManager {

    public static class Host {
        public final String baseUrl;
        final String host;
        final int initialWeight;
        int weight;

        Host(String baseUrl, int weight) {
            this.baseUrl = baseUrl;
            this.host = URI.create(baseUrl).getHost();
            this.initialWeight = weight;
            this.weight = weight;
        }
    }

    private static final HostManager INSTANCE = new HostManager();

    private final List<Host> hosts = new ArrayList<>();
    private List<String> fixedBaseUrls;
    private Host current;

    public static HostManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the release or test host list of XDConfig.json, unless setHosts chose the hosts.
     */
    public synchronized void init(boolean isRelease) {
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        List<String> urls = fixedBaseUrls;
        if (urls == null && config != null) {
            urls = isRelease ? config.hostList : config.testHostList;
        }
        hosts.clear();
        current = null;
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                hosts.add(new Host(urls.get(i), urls.size() - i));
            }
        }
    }

    /**
     * Replaces the configured hosts at run time (e.g. with a server on a port chosen at start);
     * kept across later init calls.
     */
    public synchronized void setHosts(String... baseUrls) {
        fixedBaseUrls = Arrays.asList(baseUrls);
        init(true);
    }

    public synchronized Host poll() {
        Host best = null;
        for (Host h : hosts) {
            if (best == null || h.weight > best.weight) {
                best = h;
            }
        }
        if (best == null) {
            throw new IllegalStateException("no host configured in XDConfig.json");
        }
        current = best;
        return best;
    }

    /**
     * The listener reports the host of the request as the caller made it, which ChangeHostInterceptor
     * then rewrote; a host not in the list therefore means the one poll answered last.
     */
    private Host find(String host) {
        for (Host h : hosts) {
            if (host.equals(h.host)) {
                return h;
            }
        }
        return current;
    }

    public synchronized void reduceWeight(String host) {
        Host h = find(host);
        if (h != null) {
            h.weight -= hosts.size();
        }
    }

    public synchronized void resetHostWeight(String host) {
        Host h = find(host);
        if (h != null) {
            h.weight = h.initialWeight;
        }
    }
}
