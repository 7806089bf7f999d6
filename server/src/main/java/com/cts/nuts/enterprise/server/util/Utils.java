/*
 * Static helpers for the server. They grant admin only to the IPv4 loopback address and fill a
 * ClientInfo from a request agent and HTTP headers. They also parse Nuts ids strictly or
 * leniently, and load classpath resources as text. parseDate turns date expressions into a plain
 * "yyyy-MM-dd" string or a query map keyed by $gt, $gte or $lte.
 */
package com.cts.nuts.enterprise.server.util;

import com.cts.nuts.enterprise.server.model.ClientInfo;
import com.cts.nuts.enterprise.server.model.HttpInfo;
import com.cts.nuts.enterprise.server.viewmodel.RequestAgent;
import com.cts.nuts.enterprise.server.viewmodel.RequestBase;

import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.thevpc.nuts.NutsBlankable;
import net.thevpc.nuts.NutsCp;
import net.thevpc.nuts.NutsId;
import net.thevpc.nuts.NutsIdParser;
import net.thevpc.nuts.NutsSession;

public class Utils {
    /**
     * Throws IllegalArgumentException unless isAdmin accepts the caller.
     */
    public static void checkAdmin(HttpInfo info){
        if(!isAdmin(info)){
            throw new IllegalArgumentException("Unsupported!");
        }
    }

    public static boolean isAdmin(HttpInfo info){
        if(info!=null){
            String remoteAddress = info.getUserHostAddress();
            return remoteAddress.equals("127.0.0.1");
        }
        return false;
    }

    /**
     * Does nothing when the request has no agent. Each descriptor string (runtime, os, os dist,
     * desktop, platform, shell) is stored raw and then parsed leniently. When parsing yields an
     * id, its short name and version fill the matching Name and Version fields.
     */
    public static void fillClientInfo(RequestBase base, ClientInfo ci, HttpInfo http, NutsSession session){
        RequestAgent agent = base.getAgent();
        if(agent!=null){
            NutsId id = null;
            ci.setApiVersion(agent.getApiVersion());
            ci.setRuntimeId(agent.getRuntimeId());
            id = parseLenientId(agent.getRuntimeId(),session);
            if(id!=null){
                ci.setRuntimeName(id.getShortName());
                ci.setRuntimeVersion(id.getVersion().getValue());
            }
            ci.setRegisteredUser(agent.getRegisteredUser());
            ci.setRegisteredUserToken(agent.getRegisteredUserToken());
            ci.setUserDigest(agent.getUserDigest());
            ci.setArch(agent.getArch());
            ci.setOs(agent.getOs());
            id = parseLenientId(ci.getOs(),session);
            if(id!=null){
                ci.setOsName(id.getShortName());
                ci.setOsVersion(id.getVersion().getValue());
            }
            ci.setOsDist(agent.getOsDist());
            id = parseLenientId(ci.getOsDist(),session);
            if(id!=null){
                ci.setOsDistName(id.getShortName());
                ci.setOsDistVersion(id.getVersion().getValue());
            }
            ci.setDesktop(agent.getDesktop());
            id = parseLenientId(ci.getDesktop(),session);
            if(id!=null){
                ci.setDesktopName(id.getShortName());
                ci.setDesktopVersion(id.getVersion().getValue());
            }
            ci.setPlatform(agent.getPlatform());
            id = parseLenientId(ci.getPlatform(),session);
            if(id!=null){
                ci.setPlatformName(id.getShortName());
                ci.setPlatformVersion(id.getVersion().getValue());
                // The platform id's "s" property supplies the simple version. Without it, the full
                // platform version is used.
                String simpleVersion = id.getProperties().get("s");
                if(simpleVersion!=null){
                    ci.setPlatformSimpleVersion(simpleVersion);
                }else{
                    ci.setPlatformSimpleVersion(ci.getPlatformVersion());
                }
            }
            ci.setShell(agent.getShell());
            id = parseLenientId(ci.getShell(),session);
            if(id!=null){
                ci.setShellName(id.getShortName());
                ci.setShellVersion(id.getVersion().getValue());
            }
            ci.setUserLocale(agent.getUserLocale());
            // Uses the Accept-Language header as the locale only when the agent sent none.
            if(ci.getUserLocale()==null && http.getHttpAcceptLanguage()!=null){
                ci.setUserLocale(http.getHttpAcceptLanguage());
            }
            if(ci.getUserLocale()!=null){
                // The part before the region becomes the language, lowercased: "en-US" and
                // "en_US" give "en".
                Locale locale = new Locale(ci.getUserLocale().split("[-_]")[0]);
                ci.setUserLanguage(locale.getLanguage());
            }
            // When the agent sent no locale, the language set above is overwritten from the
            // header. The first comma-separated entry not starting with "*" is used: its first ';'
            // token, then the first '-' piece. "en-US,en;q=0.9" gives "en". Unlike the Locale
            // path, this keeps case, so "EN-us" gives "EN". Each inner loop breaks after one pass,
            // and the ok flag exits the outer loops.
            if(agent.getUserLocale()==null && !NutsBlankable.isBlank(http.getHttpAcceptLanguage())){
                boolean ok=false;
                for (String part : http.getHttpAcceptLanguage().trim().split(",")){
                    if (!part.startsWith("*")){
                        for (String token : part.split(";")){
                            for(String language : token.split("-")){
                                ci.setUserLanguage(language);
                                ok=true;
                                break;
                            }
                            if(ok){
                                break;
                            }
                        }
                        if(ok){
                            break;
                        }
                    }
                    if(ok){
                        break;
                    }
                }
            }
            ci.setUserTimeZone(agent.getUserTimeZone());
        }
    }

    /**
     * Accepts blank input and tolerates malformed text. Callers in fillClientInfo treat a null
     * result as not parseable and skip the derived fields.
     */
    public static NutsId parseLenientId(String id,NutsSession session){
        return NutsIdParser.of(session).setAcceptBlank(true).setLenient(true).parse(id);
    }

    /**
     * Rejects blank or malformed ids and is used by onAccess before any record is stored.
     */
    public static NutsId checkId(String id,NutsSession session){
        return NutsIdParser.of(session).setAcceptBlank(false).setLenient(false).parse(id);
    }

    /**
     * Class.getResource resolves a relative id against the class's package. The bytes are decoded
     * with the platform default charset. A missing resource throws IllegalArgumentException.
     */
    public static String loadResourceAsString(String id, Class clazz,NutsSession session){
        URL url = clazz.getResource(id);
        if(url==null) {
            throw new IllegalArgumentException("not found "+id);
        }
        return new String(NutsCp.of(session).from(url).getByteArrayResult());
    }

    /**
     * Returns null for null. The keywords and a bare "YYYY-MM-DD" return a date string. The
     * prefixed and dotted forms return maps, and anything else throws IllegalArgumentException.
     * The patterns check only digit shape, so a month of 13 passes.
     */
    public static Object parseDate(String date){
        if(date==null){
            return null;
        }
        switch (date){
            case "today":
            // Keyword cases break out of the switch and return the computed string as a plain
            // date.
            case "now": {
                date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                break;
            }
            case "yesterday": {
                date = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                break;
            }
            default:{
                if (date.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
                    return date;
                } else if (date.matches(">[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
                    Map<String,Object> map = new LinkedHashMap<>();
                    map.put("$gt", date.substring(1));
                    return map;
                }else if (date.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}[.]{3}")) {
                    Map<String,Object> map = new LinkedHashMap<>();
                    map.put("$gte", date.substring(0, 10));
                    return map;
                } else if (date.matches(">=[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
                    Map<String,Object> map = new LinkedHashMap<>();
                    map.put("$gte", date.substring(2));
                    return map;
                } else if (date.matches("[.]{3}[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
                    Map<String,Object> map = new LinkedHashMap<>();
                    map.put("$lte", date.substring(3));
                    return map;
                } else if (date.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}[.]{3}[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
                    Map<String,Object> map = new LinkedHashMap<>();
                    map.put("$gte", date.substring(0, 10));
                    map.put("$lte", date.substring(13));
                    return map;
                }
                throw new IllegalArgumentException("invalid date format " + date);
            }
        }
        return date;
    }

}
