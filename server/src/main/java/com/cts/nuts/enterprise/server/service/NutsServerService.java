/*
 * Records package access events and image-request clicks, and answers version and descriptor
 * lookups from stored records, falling back to a Nuts search where asked. Every onPre* and onFail*
 * entry point funnels into onAccess, which validates the id, looks up the stored descriptor
 * without searching, writes one PackageAccess record and builds a RepoResult. onImage serves
 * either a fixed GIF or a png/gif/jpg file under the configured images root, caching loaded files
 * in a shared concurrent map and inserting a Click for each image it returns. findStoredDescriptor
 * logs a SEARCH access first and throws when nothing is stored.
 */
package com.cts.nuts.enterprise.server.service;

import com.cts.nuts.enterprise.server.collections.access.PackageAccess;
import com.cts.nuts.enterprise.server.collections.access.dal.CustomRepo;
import com.cts.nuts.enterprise.server.collections.access.model.PackageAccessPhase;
import com.cts.nuts.enterprise.server.collections.access.model.PackageAccessType;
import com.cts.nuts.enterprise.server.collections.click.Click;
import com.cts.nuts.enterprise.server.collections.click.dal.ClickRepository;
import com.cts.nuts.enterprise.server.collections.descriptor.PackageDescriptor;
import com.cts.nuts.enterprise.server.collections.descriptor.dal.PackageDescriptorRepository;
import com.cts.nuts.enterprise.server.collections.descriptor.model.PackageDescriptorInfo;
import com.cts.nuts.enterprise.server.collections.descriptor.model.PackageId;
import com.cts.nuts.enterprise.server.collections.id.PackageSimpleId;
import com.cts.nuts.enterprise.server.collections.id.dal.PackageSimpleIdRepository;
import com.cts.nuts.enterprise.server.model.CallerInfo;
import com.cts.nuts.enterprise.server.model.HttpInfo;
import com.cts.nuts.enterprise.server.util.Utils;
import com.cts.nuts.enterprise.server.viewmodel.RepoResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.thevpc.nuts.Nuts;
import net.thevpc.nuts.NutsDefinition;
import net.thevpc.nuts.NutsDescriptor;
import net.thevpc.nuts.NutsElements;
import net.thevpc.nuts.NutsFetchStrategy;
import net.thevpc.nuts.NutsId;
import net.thevpc.nuts.NutsSession;

import org.bson.internal.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class NutsServerService {
    /**
     * Decoded once at class load and returned for the "pixel.gif" path without touching the images
     * root.
     */
    private static final Content pixelGif = new DefaultContent(Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="), "pixel.gif","image/gif");
    /**
     * Keyed by the requested file name; entries are only added, and only for files that exist and
     * yield bytes. Two concurrent misses for the same name both load the file, and the later put
     * wins.
     */
    private final Map<String,Content> loadedImages = new ConcurrentHashMap<>();
    @Autowired
    CustomRepo repo;
    @Autowired
    ClickRepository clicks;

    @Autowired
    PackageSimpleIdRepository pkgId;

    @Autowired
    PackageDescriptorRepository pkgDesc;


    /**
     * Raw list split on commas or semicolons by getAcceptedImageQueryParameters.
     */
    @Value("${app.acceptedImageQueryParameters}")
    String acceptedImageQueryParametersString;

    @Value("${app.imagesRoot}")
    String imagesRoot;

    /**
     * Null until the first getAcceptedImageQueryParameters call builds it from the configured
     * string.
     */
    Set<String> acceptedImageQueryParameters;

    public NutsServerService() {
    }


    /**
     * Reads the stored record for "net.thevpc.nuts:nuts". If that record or its info is missing,
     * all three keys fall back to the version of the running Nuts library.
     */
    public Map<String, String> getNutsVersion(CallerInfo info, NutsSession session) {
        PackageSimpleId simpleId = pkgId.findByFullId("net.thevpc.nuts:nuts");
        if (simpleId != null) {
            PackageDescriptorInfo descriptorInfo = simpleId.getInfo();
            Map<String, String> versions = new HashMap<>();
            if (descriptorInfo != null) {
                versions.put("recommendedVersion", descriptorInfo.getRecommendedVersion());
                versions.put("previewVersion", descriptorInfo.getPreviewVersion());
                versions.put("stableVersion", descriptorInfo.getStableVersion());
                return versions;
            }
        }
        Map<String, String> versions = new HashMap<>();
        versions.put("recommendedVersion", Nuts.getVersion());
        versions.put("previewVersion", Nuts.getVersion());
        versions.put("stableVersion", Nuts.getVersion());
        return versions;
    }

    /**
     * Checks the store first and searches only when search is true. The search is transitive, uses
     * any fetch location, is distinct, is not limited to latest versions, and takes the descriptor
     * of the first definition found. A found descriptor is inserted, so the next call with the
     * same id hits the store. Returns null when nothing is found.
     */
    public PackageDescriptor findPackageDescriptor(String id, CallerInfo info, boolean search,NutsSession session) {
        PackageDescriptor stored = pkgDesc.findByFullId(id);
        if (stored != null) {
            return stored;
        } else if (search) {
            NutsDescriptor descriptor = session.copy()
                    .setTransitive(true)
                    .setFetchStrategy(NutsFetchStrategy.ANYWHERE)
                    .search()
                    .setId(id)
                    .setDistinct(true)
                    .setLatest(false)
                    .getResultDefinitions()
                    .map(NutsDefinition::getDescriptor, elems -> elems.ofString("toDescriptor"))
                    .first();
            if (descriptor != null) {
                PackageDescriptor pd = new PackageDescriptor(descriptor, session);
                pkgDesc.insert(pd);
                return pd;
            }
        }
        return null;
    }


    /**
     * The onFail* methods record the ERROR phase and pass the error text as the user message.
     */
    public RepoResult onFailInstall(String id, String error, CallerInfo info, NutsSession session) {
        return onAccess(PackageAccessType.INSTALL, PackageAccessPhase.ERROR, id, error, info, session);
    }

    public RepoResult onFailExec(String id, String error, CallerInfo info, NutsSession session) {
        return onAccess(PackageAccessType.EXEC, PackageAccessPhase.ERROR, id, error, info, session);
    }

    public RepoResult onFailUninstall(String id, String error, CallerInfo info, NutsSession session) {
        return onAccess(PackageAccessType.UNINSTALL, PackageAccessPhase.ERROR, id, error, info, session);
    }

    public RepoResult onFailBootstrap(String id, String error, CallerInfo info, NutsSession session) {
        return onAccess(PackageAccessType.BOOTSTRAP, PackageAccessPhase.ERROR, id, error, info, session);
    }

    public RepoResult onFailUpdate(String id, String error, CallerInfo info, NutsSession session) {
        return onAccess(PackageAccessType.UPDATE, PackageAccessPhase.ERROR, id, error, info, session);
    }

    /**
     * The onPre* methods record the BEFORE phase with no message; onPreUninstall is the exception
     * and passes its reason through.
     */
    public RepoResult onPreInstall(String id, CallerInfo info, NutsSession session) {
        return onAccess(PackageAccessType.INSTALL, PackageAccessPhase.BEFORE, id, null, info, session);
    }

    public RepoResult onPreExec(String id, CallerInfo info, NutsSession session) {
        return onAccess(PackageAccessType.EXEC, PackageAccessPhase.BEFORE, id, null, info, session);
    }


    public RepoResult onPreUpdate(String id, CallerInfo info, NutsSession session) {
        return onAccess(PackageAccessType.UPDATE, PackageAccessPhase.BEFORE, id, null, info, session);
    }

    public RepoResult onPreBootstrap(String id, CallerInfo info, NutsSession session) {
        return onAccess(PackageAccessType.BOOTSTRAP, PackageAccessPhase.BEFORE, id, null, info, session);
    }

    public RepoResult onPreUninstall(String id, String reason, CallerInfo info, NutsSession session) {
        return onAccess(PackageAccessType.UNINSTALL, PackageAccessPhase.BEFORE, id, reason, info, session);
    }

    /**
     * The strict checkId runs first, so a malformed id stops here before any record is written.
     * The lookup passes search=false, so only stored descriptors can resolve the id.
     */
    public RepoResult onAccess(PackageAccessType accessType, PackageAccessPhase phase, String id, String reason, CallerInfo info, NutsSession session) {
        NutsId nid = Utils.checkId(id,session);
        PackageDescriptor rec = findPackageDescriptor(id, info, false,session);
        PackageAccess access = new PackageAccess();
        access.setPackageId(new PackageId(nid));
        access.setAccessType(accessType);
        access.setAccessPhase(phase);
        // Each event counts as exactly one access.
        access.setCount(1L);
        access.setClientInfo(info.getClient());
        access.setHttp(info.getHttp());
        access.setUserMessage(reason);
        // Saved before the result is built, so unresolved ids are logged as well.
        repo.addAccess(access);
        RepoResult result = new RepoResult();
        // When unresolved, the caller's id is echoed unchanged. When resolved, the stored full id
        // is returned instead.
        if (rec == null) {
            result.setId(id);
            result.setResolved(false);
        } else {
            result.setId(rec.getId().getFull());
            result.setResolved(true);
            // Raw descriptor, security issues and recommended version are returned only for
            // INSTALL, while alternatives are returned for every access type.
            if (accessType==PackageAccessType.INSTALL) {
                result.setDescriptor(rec.getRaw());
            }
            PackageDescriptorInfo recInfo = rec.getInfo();
            if (recInfo != null) {
                if (accessType==PackageAccessType.INSTALL) {
                    // A null list and an empty list both become null.
                    result.setSecurityIssues(recInfo.getSecurityIssues() == null || recInfo.getSecurityIssues().isEmpty() ? null : recInfo.getSecurityIssues());
                    result.setRecommendedVersion(recInfo.getRecommendedVersion());
                }
                result.setAlternatives(recInfo.getAlternatives() == null || recInfo.getAlternatives().isEmpty() ? null : recInfo.getAlternatives());
            }
        }
        return result;
    }

    /**
     * The SEARCH access is logged before the lookup, so it is recorded even when this method then
     * throws.
     */
    public RepoResult findStoredDescriptor(String id, CallerInfo info,NutsSession session) {
        NutsId nid = Utils.checkId(id,session);
        onAccess(PackageAccessType.SEARCH, PackageAccessPhase.BEFORE, id, null, info,session);
        // An id with an empty version reads the versionless record, looked up under the id rebuilt
        // with an empty version. Any other id reads the exact descriptor stored under the given
        // string.
        if ("".equals(nid.getVersion().getValue())) {
            PackageSimpleId record = pkgId.findByFullId(nid.builder().setVersion("").toString());
            if (record != null) {
                RepoResult result = new RepoResult();
                result.setId(id);
                result.setResolved(true);
                // destruct turns the stored record into a plain element tree, which is cast to a
                // Map for the result.
                result.setDescriptor((Map) NutsElements.of(session).destruct(record));
                return result;
            }
        } else {
            PackageDescriptor stored = pkgDesc.findByFullId(id);
            if (stored != null) {
                RepoResult result = new RepoResult();
                result.setId(id);
                result.setResolved(true);
                result.setDescriptor((Map) NutsElements.of(session).destruct(stored));
                return result;
            }
        }
        //not found!
        throw new NoSuchElementException("not found " + id);
    }

    /**
     * Returns null for anything it does not serve. A Click is inserted only when content is
     * returned.
     */
    public Content onImage(String restOfTheUrl, Map<String, String> extraParams, HttpInfo http) {
        switch (restOfTheUrl) {
            case "pixel.gif": {
                insertClick(restOfTheUrl, extraParams, http);
                return pixelGif;
            }
        }
        int slashIndex = restOfTheUrl.indexOf('/');
        // Names containing '/' or of 32 or more characters get null, so a lookup never reaches
        // below the root directory.
        if (slashIndex >= 0 || restOfTheUrl.length() >= 32) {
            //invalid uri
        } else {
            int dotIndex = restOfTheUrl.lastIndexOf('.');
            // dotIndex > 0 needs a non-empty base name, so ".png" is rejected. The extension match
            // is case-sensitive, so "a.PNG" also gives null.
            if (dotIndex > 0) {
                String ext = restOfTheUrl.substring(dotIndex + 1);
                switch (ext) {
                    case "png":
                    case "gif":
                    case "jpg": {
                        Content cached = loadedImages.get(restOfTheUrl);
                        // A cached entry whose bytes are null gives null and is not reloaded.
                        if (cached != null) {
                            byte[] bytes = cached.getBytes();
                            if (bytes != null) {
                                insertClick(restOfTheUrl, extraParams, http);
                                return cached;
                            }
                        } else {
                            Path root = getImagesRootPath();
                            Path file = root.resolve(restOfTheUrl);
                            // The file is cached and counted only if it exists and its bytes load.
                            if (Files.exists(file)) {
                                FileRefContent fileContent = new FileRefContent(file);
                                if (fileContent.getBytes() != null) {
                                    loadedImages.put(restOfTheUrl, fileContent);
                                    insertClick(restOfTheUrl, extraParams, http);
                                    return fileContent;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Query parameters "m" and "t" fill module and ticket. from and to share one instant with a
     * count of 1, so each Click describes a single non-bulk hit.
     */
    private Click insertClick(String restOfTheUrl, Map<String, String> extraParams, HttpInfo http) {
        Click c = new Click();
        c.setPath(restOfTheUrl);
        c.setModule(extraParams.get("m"));
        c.setTicket(extraParams.get("t"));
        c.setHttp(http);
        c.setBulk(false);
        c.setFrom(Instant.now());
        c.setTo(c.getFrom());
        c.setCount(1L);
        HashMap<String, String> parameters = new HashMap<>();
        // Only configured names are copied, and absent ones are skipped. With accepted {a,b,c} and
        // query {a=1, x=2}, the stored parameters are {a=1}.
        for (String p : getAcceptedImageQueryParameters()) {
            String value = extraParams.get(p);
            if (value != null) {
                parameters.put(p, value);
            }
        }
        c.setParameters(parameters);
        clicks.insert(c);
        return c;
    }


    /**
     * With config "a, b;c" the set is {a,b,c}. Empty tokens are kept, so "a,,b" also adds "". A
     * null config gives an empty set.
     */
    public Set<String> getAcceptedImageQueryParameters() {
        if (acceptedImageQueryParameters == null) {
            HashSet<String> set = new HashSet<>();
            if (acceptedImageQueryParametersString != null) {
                for (String s : acceptedImageQueryParametersString.split("[,;]")) {
                    s = s.trim();
                    set.add(s);
                }
            }
            acceptedImageQueryParameters = set;
        }
        return acceptedImageQueryParameters;
    }

    /**
     * Rebuilt from the configured string on every call.
     */
    public Path getImagesRootPath() {
        return Paths.get(imagesRoot);
    }
}
