/*
 * Runs login, registration, username, captcha, password-reset and bootstrap server calls as
 * blocking methods backed by a queue that at most three RequestWorker threads drain. Each public
 * method builds a request object as a key and may return a fresh cached result. Otherwise it joins
 * the ResponseHolder of an equal request still in flight, or enqueues a new request whose callback
 * is the task to run. It then waits on that holder's monitor until the worker notifies it. The
 * pendingRequests lock guards the queue, the request-to-holder map and the worker set together,
 * and most calls return a failed result until a profile supplies the host.
 */
package com.evernote.client.auth;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.api.type.Business;
import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.Notebook;
import com.evernote.api.type.SystemException;
import com.evernote.api.type.UserException;
import com.evernote.client.api.AbstractEvernoteClient;
import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao.EntityValueException;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.dao2.NotebookState;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.ClientVersionException;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.session.SessionManager;
import com.evernote.thrift.EvernoteServiceException;
import com.evernote.thrift.transport.TTransportException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class runs the various login and registration requests on a small pool
 * of worker threads
 */
public class AuthRequestManager {

    /**
     * Static so that the static conversion helpers below can log as well as the instance methods.
     */
    static final logging.core.Logger LOG = logging.core.LoggerFactory.getLogger(AuthRequestManager.class);

    /** time-to-live for cached responses, in milliseconds */
    private final long        ttl          = 15 * 60 * 1000;

    /**
     * the maximum number of workers running on this queue at a time.
     * synchronize on pendingRequests when accessing
     */
    private static final int      maxWorkers    = 3;

    /** requests waiting for a worker */
    private final Queue           pendingRequests = new LinkedList();

    /** response objects mapped to the request object that was queued */
    HashMap                       requestResults = new HashMap();

    /**
     * Maps request objects to CacheEntry wrappers; cacheResult fills it, getCachedResponse reads
     * it and onServiceUrlUpdated empties it. Lookups rely on the request classes' equals and
     * hashCode, so a newly built request finds an entry stored under an equal one.
     */
    private HashMap               responseCache = new HashMap();

    /**
     * Workers currently registered as running; its size is compared with maxWorkers before a new
     * thread starts. A worker removes itself in takeNextRequest when it finds the queue empty.
     */
    private Set                   workerThreads = new HashSet();

    /**
     * Passed to BootstrapHelper when fillDefaultNotebook applies the profile to a newly added
     * account.
     */
    private Context               appContext;

    /**
     * Supplies the service host for every profile-based request; while it is null those methods
     * return status false and enqueueLogin throws.
     */
    private Business              profile;

    /**
     * When non-null, fillDefaultNotebook stores this, with bootstrapServerPort, as the bootstrap server
     * of an account it newly adds.
     */
    String                        bootstrapServerUrl;

    /**
     * Port paired with bootstrapServerUrl; read only when that URL is non-null.
     */
    int                           bootstrapServerPort;

    AbstractEvernoteClient        accountManager;

    /**
     * Created lazily by getInstance and guarded by the class lock that getInstance synchronizes
     * on.
     */
    private static AuthRequestManager instance;

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized AuthRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthRequestManager(context);
        }
        return instance;
    }

    private AuthRequestManager(Context context) {
        super();
        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // does not hold a shorter-lived context such as an Activity.
        appContext = context.getApplicationContext();
        accountManager = SessionManager.getInstance().getSessionFactory();
    }

    /**
     * Returns the cached result for an equal request, or null on a miss or when the entry is no
     * longer fresh; a stale entry is removed on the way so it is not examined again.
     */
    private Object getCachedResponse(BaseResponse request) {
        CacheEntry cacheEntry = (CacheEntry) responseCache.get(request);
        if (cacheEntry != null) {
            if (cacheEntry.isFresh()) {
                return cacheEntry.result;
            } else {
                responseCache.remove(request);
            }
        }
        return null;
    }

    /**
     * Perform synchronous call to get bootstrap information.
     */
    public final BootstrapResult fetchBootstrapInfo() {

        LOG.trace();
        // Unlike the profile-based calls, there is no profile or host check before queuing; the
        // request is built from the constant alone.
        BaseResponse request = new BaseResponse(1);

        Object cacheHit = getCachedResponse(request);
        // The instanceof test guards the cast: a miss, or an entry of another type under an equal
        // key, falls through to a queued request.
        if (cacheHit instanceof BootstrapResult) {
            return (BootstrapResult) cacheHit;
        }

        // Returns the existing holder if an equal request is already queued or running, so
        // concurrent callers wait on one piece of work.
        ResponseHolder holder = submitRequest(request);

        BootstrapResult result;
        // Checking the response inside the holder's lock before waiting covers a worker that
        // finished before this thread arrived. The worker notifies under the same lock, so the
        // result is seen either here or after the wakeup.
        synchronized (holder) {
            try {
                if (holder.response != null) {
                    return (BootstrapResult) holder.response;
                }
                // Released when the worker has run the task, removed the holder from
                // requestResults and called notifyAll.
                holder.wait();
            } catch (InterruptedException e) {
                LOG.error("getBootstrapInfo() interrupted!");
            }
        }
        // A null response after waking or after an interrupt yields an empty BootstrapResult
        // instead of null.
        if (holder.response != null) {
            result = (BootstrapResult) holder.response;
        } else {
            result = new BootstrapResult();
        }
        return result;
    }

    /**
     * Same coalescing step as the other enqueue helpers, with BootstrapTask as the callback. The
     * callback is attached only when the request is new, so a joined request keeps the task it was
     * queued with.
     */
    private ResponseHolder submitRequest(BaseResponse request) {

        ResponseHolder holder;
        synchronized (pendingRequests) {
            if (requestResults.containsKey(request)) {
                holder = (ResponseHolder) requestResults.get(request);
            } else {
                LOG.trace();
                request.callback = new BootstrapTask(this, request);
                holder = enqueueRequest(request);
            }
        }
        return holder;
    }

    /**
     * @param profile the profile representing the appropriate service
     */
    public final void setProfile(Business profile) {
        // Affects only requests built afterwards; requests already built keep the host string they
        // were given.
        this.profile = profile;
    }

    public final Business getProfile() {
        return profile;
    }

    private String getBootstrapUrl() {

        String url = null;
        if (profile != null && profile.getSettings() != null) {
            url = profile.getSettings().getServiceHost();
            if (url != null && !url.startsWith("https://")) {
                url = "https://" + url;
            }
        }
        return url;
    }

    /**
     * @return urls from bootstrap info; a failed result if no profile was set
     */
    public final VersionResponse getRegistrationUrls(String traceId) {

        String bootstrapUrl = getBootstrapUrl();

        String debugMessage = "getRegistrationUrls() " + bootstrapUrl;
        LOG.debug(debugMessage);

        // A null host means no usable profile, so the call returns at once with status false and
        // queues nothing.
        if (bootstrapUrl == null) {
            LOG.warn("Bootstrap Profile was not set");
            VersionResponse result = new VersionResponse();
            result.status = false;
            return result;
        }

        // The host is stored in the request, so requests for different hosts are built from
        // different values.
        BaseResponse request = new BaseResponse(2, bootstrapUrl);

        ResponseHolder holder = enqueueRegistrationUrls(request, bootstrapUrl, traceId);

        // this will block if not completed yet

        VersionResponse result;
        synchronized (holder) {
            try {
                if (holder.response != null) {
                    return (VersionResponse) holder.response;
                }
                holder.wait();
            } catch (InterruptedException e) {
                LOG.error("getRegistrationUrls() interrupted!");
            }
        }

        if (holder.response != null) {
            result = (VersionResponse) holder.response;
        } else {
            // Empty result when woken without a response or after an interrupt.
            result = new VersionResponse();
        }
        return result;
    }

    /**
     * traceId goes only to the RegistrationUrlsTask and is never stored in the request, so it
     * cannot tell two requests apart. A call that differs only in traceId joins an equal request
     * already in flight and its own traceId is not used.
     */
    private ResponseHolder enqueueRegistrationUrls(BaseResponse request,
                                                   String bootstrapUrl,
                                                   String traceId) {

        ResponseHolder holder;
        synchronized (pendingRequests) {
            // add a holder if we have not yet made this request
            if (requestResults.containsKey(request)) {
                holder = (ResponseHolder) requestResults.get(request);
            } else {
                request.callback = new RegistrationUrlsTask(this, bootstrapUrl, traceId, request);
                holder = enqueueRequest(request);
            }
        }
        return holder;
    }

    /**
     * Make a request to check if a particular username is available
     */
    public final UsernameCheckResult checkUsername(String username) {

        String bootstrapUrl = getBootstrapUrl();
        String debugMessage = "checkUsername() url=" + bootstrapUrl + " username=" + username;
        LOG.debug(debugMessage);

        if (bootstrapUrl == null) {
            LOG.warn("Bootstrap Profile was not set");
            UsernameCheckResult result = new UsernameCheckResult();
            result.status = false;
            return result;
        }

        // Cancels checks for earlier usernames that are still queued before adding this one, so
        // rapid successive checks do not pile up. A check already taken by a worker still runs to
        // completion.
        removeUsernameRequests();

        // Keyed by host and username, so a repeated check of the same name can be served from the
        // cache or joined while in flight.
        UsernameCheckRequest request = new UsernameCheckRequest(bootstrapUrl, username);

        Object cacheHit = getCachedResponse(request);
        if (cacheHit instanceof UsernameCheckResult) {
            return (UsernameCheckResult) cacheHit;
        }

        ResponseHolder holder = enqueueCheckUsername(request, bootstrapUrl, username);

        // this will block if not completed yet
        UsernameCheckResult result;
        synchronized (holder) {
            try {
                if (holder.response != null) {
                    return (UsernameCheckResult) holder.response;
                }
                holder.wait();
            } catch (InterruptedException e) {
                LOG.error("checkUsername() interrupted!");
            }
        }
        if (holder.response != null) {
            result = (UsernameCheckResult) holder.response;
        } else {
            result = new UsernameCheckResult();
        }
        return result;
    }

    /**
     * Drops every UsernameCheckRequest still waiting in the queue, removes its holder from
     * requestResults and wakes its waiters, who find no response and return an empty
     * UsernameCheckResult. It runs under the queue lock, so no worker can take one of these
     * requests mid-removal, and requests of other types stay in place.
     */
    private void removeUsernameRequests() {

        synchronized (pendingRequests) {
            BaseResponse request;
            UsernameCheckRequest usernameRequest;

            Iterator iter = pendingRequests.iterator();

            while (iter.hasNext()) {
                request = (BaseResponse) iter.next();
                if (request instanceof UsernameCheckRequest) {
                    usernameRequest = (UsernameCheckRequest) request;
                    String debugMessage = "removing username request of: " + usernameRequest.username;
                    LOG.debug(debugMessage);

                    ResponseHolder holder = (ResponseHolder) requestResults.get(request);
                    if (holder != null) {
                        // notifyAll requires holding the holder's monitor; waiting threads
                        // released it on entering wait, so this does not block on them.
                        synchronized (holder) {
                            holder.notifyAll();
                        }
                    }
                    requestResults.remove(request);
                    // Removal goes through the iterator, because removing from the queue directly
                    // while iterating would throw ConcurrentModificationException.
                    iter.remove();
                }
            }
        }
    }

    private ResponseHolder enqueueCheckUsername(BaseResponse request,
                                                String bootstrapUrl,
                                                String username) {

        ResponseHolder holder;
        synchronized (pendingRequests) {
            // add a holder if we have not yet made this request
            if (requestResults.containsKey(request)) {
                holder = (ResponseHolder) requestResults.get(request);
            } else {
                request.callback = new CheckUsernameTask(this, username, bootstrapUrl, request);
                holder = enqueueRequest(request);
            }
        }
        return holder;
    }

    public final CaptchaResult getCaptcha(String method) {

        String bootstrapUrl = getBootstrapUrl();
        String debugMessage = "getCaptcha() url=" + bootstrapUrl;
        LOG.debug(debugMessage);

        if (bootstrapUrl == null) {
            LOG.warn("Bootstrap Profile was not set");
            CaptchaResult result = new CaptchaResult();
            result.status = false;
            return result;
        }

        // Queued username checks are cancelled here too before a captcha is requested.
        removeUsernameRequests();
        // Keyed by host and method with no cache lookup, so each call that does not join an
        // in-flight request fetches a new captcha.
        UsernameKey key = new UsernameKey(bootstrapUrl, method);

        ResponseHolder holder = enqueueCaptcha(key);

        // this will block if not completed yet
        CaptchaResult result;
        synchronized (holder) {
            try {
                if (holder.response != null) {
                    return (CaptchaResult) holder.response;
                }
                holder.wait();
            } catch (InterruptedException e) {
                LOG.error("checkUsername() interrupted!");
            }
        }
        if (holder.response != null) {
            result = (CaptchaResult) holder.response;
        } else {
            result = new CaptchaResult();
        }
        return result;
    }

    private ResponseHolder enqueueCaptcha(UsernameKey key) {

        ResponseHolder holder;
        synchronized (pendingRequests) {
            // add a holder if we have not yet made this request
            if (requestResults.containsKey(key)) {
                holder = (ResponseHolder) requestResults.get(key);
            } else {
                key.callback = new CaptchaTask(this, key);
                holder = enqueueRequest(key);
            }
        }
        return holder;
    }

    /**
     * Convenience overload that passes a null purchase code.
     */
    public final ErrorResponse register(String email, String username, String password,
                                        String method, String traceId, String captchaToken) {
        return register(email, username, password, method, traceId, captchaToken, null);
    }

    /**
     * Attempt to perform the register operation. This method blocks until a
     * result comes back from the server.
     */
    public final ErrorResponse register(String email, String username, String password,
                                        String method, String traceId, String captchaToken,
                                        String purchaseCode) {

        String bootstrapUrl = getBootstrapUrl();
        String debugMessage = "register() " + bootstrapUrl;
        LOG.debug(debugMessage);

        if (bootstrapUrl == null) {
            LOG.warn("Bootstrap Profile was not set");
            ErrorResponse result = new ErrorResponse();
            result.status = false;
            return result;
        }

        // The request holds host, email, username, password, method and purchase code. traceId and
        // captchaToken go only to the task, so they take no part in cache hits or in joining an
        // in-flight registration.
        TokenResponse tokenRequest = new TokenResponse(bootstrapUrl, email, username, password,
                method, purchaseCode);

        // A cached result for an equal registration is returned without contacting the server
        // again.
        Object cacheHit = getCachedResponse(tokenRequest);
        if (cacheHit instanceof ErrorResponse) {
            return (ErrorResponse) cacheHit;
        }

        ResponseHolder holder = enqueueRegister(tokenRequest, bootstrapUrl, traceId, captchaToken);

        // this will block if not completed yet
        ErrorResponse result;
        synchronized (holder) {
            try {
                if (holder.response != null) {
                    return (ErrorResponse) holder.response;
                }
                holder.wait();
            } catch (InterruptedException e) {
                LOG.error("register() interrupted!");
            }
        }

        if (holder.response != null) {
            result = (ErrorResponse) holder.response;
        } else {
            result = new ErrorResponse();
        }
        return result;
    }

    private ResponseHolder enqueueRegister(TokenResponse request,
                                   String bootstrapUrl, String traceId, String captchaToken) {

        ResponseHolder holder;
        synchronized (pendingRequests) {
            // add a holder if we have not yet made this request
            if (requestResults.containsKey(request)) {
                holder = (ResponseHolder) requestResults.get(request);
            } else {
                request.callback = new RegisterTask(this, bootstrapUrl, request, traceId, captchaToken);
                holder = enqueueRequest(request);
            }
        }
        return holder;
    }

    /**
     * Produces one code per array element from that element's code and field-name. Any failure is
     * logged and the array built so far is returned: a missing key in the second of two elements
     * gives the first code followed by 0, and a null array gives null.
     */
    static int[] convertRegisterErrors(JSONArray errors) {

        int[] results = null;
        JSONObject error;
        String fieldName;
        try {
            int numErrors = errors.length();
            results = new int[numErrors];

            for (int i = 0; i < numErrors; i++) {
                // An element that is not a JSONObject throws ClassCastException, which the catch
                // below handles like a missing key.
                error = ((JSONObject) errors.get(i));
                fieldName = error.getString("field-name");
                results[i] = mapRegisterErrorCode(error.getString("code"), fieldName);
            }
        } catch (Exception e) {
            LOG.error("Error while converting register errors to message", e);
        }
        return results;
    }

    /** maps a server validation error for the given field to a registration error code */
    private static int mapRegisterErrorCode(String errorCode, String fieldName) {

        // 18 is the fallback for any unmatched code, and also for a validation code whose field is
        // not email, username or password.
        int result = 18;
        // Validation codes map per field in the order required, too short, too long, mismatch:
        // email gives 1 to 4, username 7 to 10 and password 12 to 15. For example, too short on
        // username gives 8.
        if ("validation.required.valueNotPresent".equals(errorCode)) {
            if ("email".equals(fieldName)) {
                result = 1;
            } else if ("username".equals(fieldName)) {
                result = 7;
            } else if ("password".equals(fieldName)) {
                result = 12;
            }
        } else if ("validation.minlength.valueTooShort".equals(errorCode)) {
            if ("email".equals(fieldName)) {
                result = 2;
            } else if ("username".equals(fieldName)) {
                result = 8;
            } else if ("password".equals(fieldName)) {
                result = 13;
            }
        } else if ("validation.maxlength.valueTooLong".equals(errorCode)) {
            if ("email".equals(fieldName)) {
                result = 3;
            } else if ("username".equals(fieldName)) {
                result = 9;
            } else if ("password".equals(fieldName)) {
                result = 14;
            }
        } else if ("validation.mask.valueDoesNotMatch".equals(errorCode)
                || "validation.expression.valueFailedExpression".equals(errorCode)) {
            if ("email".equals(fieldName)) {
                result = 4;
            } else if ("username".equals(fieldName)) {
                result = 10;
            } else if ("password".equals(fieldName)) {
                result = 15;
            }
        } else if ("password.valueDoesNotMatch".equals(errorCode)) {
            // Gives the same 15 as a password mask mismatch, whatever the field-name.
            result = 15;
        } else if ("registrationAction.captia".equals(errorCode)) {
            // This and the following codes ignore field-name entirely.
            result = 17;
        } else if ("registration.email.deactivated".equals(errorCode)) {
            result = 6;
        } else if ("registrationAction.email.conflict".equals(errorCode)) {
            result = 5;
        } else if ("registrationAction.username.conflictNoSuggestions".equals(errorCode)
                || "registrationAction.username.conflict".equals(errorCode)) {
            result = 11;
        } else if ("registrationAction.purchaseCode.invalid".equals(errorCode)) {
            result = 16;
        }
        return result;
    }

    /**
     * Attempt to perform the login operation. This method blocks until a
     * result comes back from the server.
     */
    public final PasswordLoginResult login(String username, String password) {

        String bootstrapUrl = getBootstrapUrl();
        String debugMessage = "login() " + bootstrapUrl;
        LOG.debug(debugMessage);

        if (bootstrapUrl == null) {
            LOG.warn("Bootstrap Profile was not set");
            PasswordLoginResult result = new PasswordLoginResult();
            result.status = false;
            return result;
        }

        LoginRequest credentialRequest = new LoginRequest(bootstrapUrl, username, password);

        // enqueueLogin checks the profile again under the queue lock and throws
        // IllegalStateException if it has been cleared since getBootstrapUrl ran.
        ResponseHolder holder = enqueueLogin(credentialRequest);

        // this will block if not completed yet
        PasswordLoginResult result;
        synchronized (holder) {
            try {
                if (holder.response != null) {
                    return (PasswordLoginResult) holder.response;
                }
                holder.wait();
            } catch (InterruptedException e) {
                LOG.error("login() interrupted!");
            }
        }
        if (holder.response != null) {
            result = (PasswordLoginResult) holder.response;
        } else {
            result = new PasswordLoginResult();
        }
        return result;
    }

    private ResponseHolder enqueueLogin(LoginRequest request) {

        ResponseHolder holder;
        synchronized (pendingRequests) {
            // Login has already returned early when no profile was set, so this fires only if
            // setProfile(null) ran in between.
            if (profile == null) {
                throw new IllegalStateException(
                        "No current bootstrap profile has been set, please set profile before login");
            }

            // add a holder if we have not yet made this request
            if (requestResults.containsKey(request)) {
                holder = (ResponseHolder) requestResults.get(request);
            } else {
                // LoginInternalTask here, while loginNewPassword queues the same request type with
                // LoginTask. Because the callback is attached only to new requests, an equal
                // request already in flight from the other method keeps its own task.
                request.callback = new LoginInternalTask(this, request);
                holder = enqueueRequest(request);
            }
        }
        return holder;
    }

    /**
     * Login against the given base url
     */
    public final LoginResult loginWithProfile(String baseUrl, String token, String password) {
        String debugMessage = "login() " + baseUrl;
        LOG.debug(debugMessage);
        LoginResult result;
        // baseUrl is the only precondition checked; no profile is needed because the caller
        // supplies the host.
        if (baseUrl == null) {
            LOG.warn("Bootstrap Profile was not set");
            result = new LoginResult();
            result.status = false;
            return result;
        }

        CredentialResponse credentialRequest = new CredentialResponse(
                baseUrl, token, password);

        ResponseHolder holder = enqueueLoginWithProfile(credentialRequest);

        synchronized (holder) {
            try {
                if (holder.response != null) {
                    return (LoginResult) holder.response;
                }
                holder.wait();
            } catch (InterruptedException e) {
                LOG.error("login() interrupted!");
            }
        }

        if (holder.response != null) {
            result = (LoginResult) holder.response;
        } else {
            result = new LoginResult();
        }
        return result;
    }

    private ResponseHolder enqueueLoginWithProfile(CredentialResponse request) {
        ResponseHolder holder;
        synchronized (pendingRequests) {
            // add a holder if we have not yet made this request
            if (requestResults.containsKey(request)) {
                holder = (ResponseHolder) requestResults.get(request);
            } else {
                // TwoFactorTask runs with the request holding baseUrl, token and password; an
                // equal in-flight request is joined instead.
                request.callback = new TwoFactorTask(this, request);
                holder = enqueueRequest(request);
            }
        }
        return holder;
    }

    /**
     * Attempt to set a new password for this account/token. This method
     * blocks until a result comes back from the server.
     *
     * @param loginInfo the account to log in with
     * @param password  the new password
     */
    public final PasswordLoginResult loginNewPassword(LoginInfo loginInfo, String password) {

        // Host and username come from the given LoginInfo rather than from the profile, so no
        // profile check is made; a null loginInfo throws NullPointerException here.
        LoginRequest request = new LoginRequest(loginInfo.getServiceHost(),
                loginInfo.getUsername(), password);

        ResponseHolder holder = enqueueNewPassword(request);

        // this will block if not completed yet
        PasswordLoginResult result;
        synchronized (holder) {
            try {
                if (holder.response != null) {
                    return (PasswordLoginResult) holder.response;
                }
                holder.wait();
            } catch (InterruptedException e) {
                LOG.error("loginNewPassword() interrupted!");
            }
        }

        if (holder.response != null) {
            result = (PasswordLoginResult) holder.response;
        } else {
            result = new PasswordLoginResult();
        }
        return result;
    }

    private ResponseHolder enqueueNewPassword(LoginRequest request) {

        ResponseHolder holder;
        synchronized (pendingRequests) {
            // add a holder if we have not yet made this request
            if (requestResults.containsKey(request)) {
                holder = (ResponseHolder) requestResults.get(request);
            } else {
                request.callback = new LoginTask(this, request);
                holder = enqueueRequest(request);
            }
        }
        return holder;
    }

    /**
     * Obtains a session for the given values and copies its token, two-factor hint and
     * authentication flag into the result; twoFactorRequired takes its value from
     * session.isAuthenticated().
     */
    static PasswordLoginResult createLoginResult(String noteStore, int noteStoreUrl,
                                           String username, String authToken) {

        // status is forced false only when errorMessage ends up non-null. ClientVersionException
        // and UserException leave errorMessage null, so status keeps whatever value it had
        // when the exception was thrown.
        String errorMessage = null;
        PasswordLoginResult result = new PasswordLoginResult();

        try {
            LoginInfo loginInfo = new LoginInfo(true, username, authToken, noteStore, null, null, noteStoreUrl);
            SessionManager sessionManager = SessionManager.getInstance();
            EvernoteSession session = sessionManager.getSession(loginInfo);

            result.status = true;
            result.loginInfo = loginInfo;
            result.session = session;
            result.twoFactorRequired = session.isAuthenticated();
            result.sessionToken = session.getSessionToken();
            result.twoFactorHint = session.getTwoFactorHint();
        } catch (ClientVersionException e) {
            errorMessage = null;
            LOG.error("version unsupported", e);
        } catch (UserException e) {
            LOG.error(e.toString(), e);
            // errorCode comes from getUserExceptionErrorCode; for example, INVALID_AUTH with
            // parameter password gives 2.
            result.errorCode = getUserExceptionErrorCode(e);
        } catch (SystemException e) {
            errorMessage = getErrorMessage(e);
        } catch (TTransportException e) {
            errorMessage = getErrorMessage(e);
            // These two exception types set errorCode 8. The other branches leave errorCode
            // unchanged.
            result.errorCode = 8;
        } catch (EvernoteServiceException e) {
            LOG.error(e.toString(), e);
            errorMessage = getErrorMessage(e);
            result.errorCode = 8;
        } catch (Exception e) {
            LOG.error(e.toString(), e);
            errorMessage = getErrorMessage(e);
        } catch (Throwable e) {
            LOG.error(e.toString(), e);
            errorMessage = getErrorMessage(e);
        }

        if (errorMessage != null) {
            result.status = false;
            result.errorMessage = errorMessage;
        }
        return result;
    }

    /**
     * An unmatched parameter falls through to the next case. INVALID_AUTH with User.active returns
     * 3 via PERMISSION_DENIED, PERMISSION_DENIED with password returns 7 via AUTH_EXPIRED, and
     * INVALID_AUTH with an unlisted parameter ends at 6.
     */
    public static int getUserExceptionErrorCode(UserException e) {
        String param = e.getParameter();
        ErrorCode code = e.getErrorCode();
        LOG.warn("getUserExceptionErrorCode code=" + code + " param=" + param);
        // A null error code throws NullPointerException when switched on.
        switch (code) {
            case INVALID_AUTH:
                if ("username".equals(param)) {
                    return 1;
                } else if ("password".equals(param)) {
                    return 2;
                }
                // falls through
            case PERMISSION_DENIED:
                if ("User.active".equals(param)) {
                    return 3;
                } else if ("User.tooManyFailuresTryAgainLater".equals(param)) {
                    return 4;
                } else if ("authenticationToken".equalsIgnoreCase(param)) {
                    return 2;
                }
                // falls through
            case AUTH_EXPIRED:
                if ("password".equals(param)) {
                    return 7;
                }
                return 6;
            default:
                return 6;
        }
    }

    /**
     * Logs the throwable and returns its message, or its toString when the message is null or
     * empty.
     */
    static String getErrorMessage(Throwable e) {
        LOG.error(e.toString(), e);
        String error = e.getMessage();
        if (TextUtils.isEmpty(error)) {
            error = e.toString();
        }
        return error;
    }

    /**
     * Try to perform a reset password request. This method blocks until a
     * result comes back from the server.
     */
    public final ErrorCodesResponse resetPassword(String userName, String email) {

        String bootstrapUrl = getBootstrapUrl();
        String debugMessage = "resetPassword() url=" + bootstrapUrl + " username=" + userName + " email=" + email;
        LOG.debug(debugMessage);

        if (bootstrapUrl == null) {
            LOG.warn("Bootstrap Profile was not set");
            ErrorCodesResponse result = new ErrorCodesResponse();
            result.status = false;
            return result;
        }

        // cancel pending username checks
        removeUsernameRequests();

        // The request holds none of host, userName or email; they reach only the
        // ResetPasswordTask.
        BaseResponse request = new BaseResponse(6);

        ResponseHolder holder = enqueueResetPassword(request, bootstrapUrl, userName, email);

        // this will block if not completed yet
        synchronized (holder) {
            try {
                if (holder.response != null) {
                    return (ErrorCodesResponse) holder.response;
                }
                holder.wait();
            } catch (InterruptedException e) {
                LOG.error("checkUsername() interrupted!");
            }
        }

        // Unlike the other blocking calls, no empty result is substituted here, so a wakeup
        // without a response returns null.
        return (ErrorCodesResponse) holder.response;
    }

    private ResponseHolder enqueueResetPassword(BaseResponse request,
                                                String bootstrapUrl, String userName,
                                                String email) {
        ResponseHolder holder;
        synchronized (pendingRequests) {
            // add a holder if we have not yet made this request
            if (requestResults.containsKey(request)) {
                holder = (ResponseHolder) requestResults.get(request);
            } else {
                request.callback = new ResetPasswordTask(this, bootstrapUrl, userName,
                        email, request);
                holder = enqueueRequest(request);
            }
        }
        return holder;
    }

    /**
     * Maps each error's code to 1 through 6 for the six known forgot-password codes and to 8 for
     * anything else. A missing code key or a non-object element ends the loop, leaving later slots
     * 0, and a null array returns null.
     */
    static int[] convertResetPasswordErrors(JSONArray errors) {
        int[] results = null;
        try {
            int numErrors = errors.length();
            results = new int[numErrors];

            for (int i = 0; i < numErrors; i++) {
                JSONObject error = ((JSONObject) errors.get(i));
                String errorCode = error.getString("code");
                if ("forgotPasswordAction.identifier".equals(errorCode)) {
                    results[i] = 1;
                } else if ("forgotPasswordAction.tooManyTrys".equals(errorCode)) {
                    results[i] = 2;
                } else if ("forgotPasswordAction.identifier.email".equals(errorCode)) {
                    results[i] = 3;
                } else if ("forgotPasswordAction.identifier.username".equals(errorCode)) {
                    results[i] = 4;
                } else if ("forgotPasswordAction.deactive.email".equals(errorCode)) {
                    results[i] = 5;
                } else if ("forgotPasswordAction.deactive.username".equals(errorCode)) {
                    results[i] = 6;
                } else {
                    results[i] = 8;
                }
            }
        } catch (Exception e) {
            LOG.error("Error while converting reset password errors to error codes", e);
        }

        return results;
    }

    /**
     * Results cached before came from the earlier bootstrap server, so they are dropped.
     */
    void onServiceUrlUpdated() {
        responseCache.clear();
    }

    /**
     * Only logs; no state changes.
     */
    static void handleClientVersionError() {
        LOG.warn("This client version is not supported by the server, an update is needed");
    }

    /**
     * Stores the result in a new CacheEntry, while a null result removes any entry for the request
     * instead. ttl is fixed at 900,000 ms, so the ttl test always passes.
     */
    void cacheResult(BaseResponse request, StatusResponse result) {

        if (result != null && ttl > 0) {
            responseCache.put(request, new CacheEntry(result));
        } else {
            responseCache.remove(request);
        }
    }

    /**
     * puts a request on the queue, creating a ResponseHolder for the result.
     * Callers of this method should hold the lock for pendingRequests.
     *
     * @param request the request object
     * @return ResponseHolder that will be populated when the request completes
     */
    private ResponseHolder enqueueRequest(BaseResponse request) {
        // Callers already hold this lock, and Java monitors are reentrant, so locking again here
        // does not block.
        ResponseHolder holder;
        RequestWorker worker;
        synchronized (pendingRequests) {
            holder = new ResponseHolder();
            // Map and queue are updated in one critical section, so a worker that polls this
            // request finds its holder in requestResults when it finishes.
            requestResults.put(request, holder);
            pendingRequests.offer(request);

            // add a worker up to the max limit
            if (workerThreads.size() < maxWorkers) {
                worker = new RequestWorker(this);
                workerThreads.add(worker);
                worker.start();
            }
        }
        return holder;
    }

    /**
     * pops the next request off pendingRequests and returns it.
     *
     * @param worker the worker thread requesting the next job
     * @return the next request, or null if no more requests.
     */
    BaseResponse takeNextRequest(RequestWorker worker) {

        // Polls under the queue lock and, on an empty queue, deregisters the worker in the same
        // critical section. The worker then leaves its loop, and the next enqueueRequest starts a
        // fresh thread.
        BaseResponse results;
        synchronized (pendingRequests) {
            results = (BaseResponse) pendingRequests.poll();
            if (results == null) {
                workerThreads.remove(worker);
            }
        }
        return results;
    }

    /**
     * Refreshes loginInfo from the session, then finds or creates the local account for its
     * username and service host and records the user details. Last, it stores the server's default
     * notebook locally. The account steps run outside the try and may throw the declared
     * exceptions, while any failure in the notebook part is only logged.
     */
    void fillDefaultNotebook(LoginInfo loginInfo, EvernoteSession session)
            throws EntityValueException, IOException, SQLException {

        // Runs first so that the account lookup below uses the username and host as updated from
        // the session.
        loginInfo.updateFromSession(session);
        AccountInfo account = AccountStore.getInstance()
                .getAccount(loginInfo.getUsername(), loginInfo.getServiceHost());
        if (account == null) {
            // A newly added account gets the current profile and, when set, the bootstrap server
            // URL and port; an existing account keeps its settings.
            account = AccountStore.getInstance().addAccount(loginInfo);
            BootstrapHelper.applyProfile(appContext, account, profile, bootstrapServerUrl);
            if (bootstrapServerUrl != null) {
                account.setBootstrapServer(bootstrapServerUrl, bootstrapServerPort);
            }
        }
        if (account != null) {
            AccountStore.getInstance().onUserInfoUpdated(loginInfo, session.getUser(),
                    session.getNoteStoreUrl(), session.getWebPrefixUrl());
        }

        NoteStoreClient client = null;
        try {
            BaseDataSource dataSource = DaoFactory.createDao(account.getLoginInfo());
            client = session.getNoteStore();
            Notebook defaultNotebook = client.getDefaultNotebook();
            if (defaultNotebook != null) {
                NotebookDao notebookDao = (NotebookDao) dataSource.getNotebookDao();
                ClientNotebook clientNotebook = new ClientNotebook(defaultNotebook, DirtyState.CLEAN, NotebookState.NORMAL, false);
                notebookDao.insertNewNotebook(clientNotebook);
                LOG.debug("Successfully filled in default notebook");
            } else {
                LOG.warn("Error setting default notebook, notebook returned was null");
            }
        } catch (Exception e) {
            LOG.error("Error setting default notebook", e);
            // client is still null when the failure came before getNoteStore returned, and then no
            // session refresh is attempted.
            if (client != null) {
                client.refreshSession();
            }
        }
    }
}
