package com.syravia.ajmal.adan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The system's part of running services, which Robolectric records but does not do. Binds go to the
 * real service through Robolectric's bound-service mode; started intents are handed here to the same
 * instance's onStartCommand, and a started service outlives its last unbind until it stops itself, as
 * on Android; MediaPlayer's stand-in gets a duration for every data source. Everything else is the
 * app's own code.
 */
final class ServiceHost
{

    /** Every data source plays this long, as the bundled tones do. */
    static final int DURATION = 1500;

    private static int startId;
    /** The last start id each service got, for stopSelf(int). */
    private static final Map<ComponentName, Integer> lastStartIds = new HashMap<>();
    /**
     * Held among a started service's connections, so that the bound-service mode, which destroys a
     * service on its last unbind, keeps it until destroyStopped releases it.
     */
    private static final Object STARTED = new Object();

    private ServiceHost()
    {
    }

    /** Call before the activity or a service starts, in each test. */
    static void install()
    {
        System.setProperty("robolectric.bindRealServices", "true");
        lastStartIds.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    /**
     * Runs the main looper and hands each started intent to its service until nothing is left. An
     * intent that Robolectric listed for a bind already reached the service's onBind, so it is not
     * started as well. A service that stopped itself, with stopSelf() or with the id of its newest
     * start, and has no binding left, is unbound and destroyed.
     */
    static void idle()
    {
        Intent intent;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            destroyStopped();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent != null && !isBindRequest(intent))
            {
                lastStartIds.put(intent.getComponent(), ++startId);
                service(intent.getComponent(), true).onStartCommand(intent, 0, startId);
            }
        } while (intent != null);
    }

    private static void destroyStopped()
    {
        try
        {
            Map<ComponentName, Object> records = records();
            for (ComponentName component : new ArrayList<>(lastStartIds.keySet()))
            {
                Object record = records.get(component);
                Service service = record == null ? null : (Service)field(record, "service");
                if (service != null && ((Set<?>)field(record, "connections")).equals(Collections.singleton(STARTED))
                        && (shadowOf(service).getStopSelfId() == lastStartIds.get(component)
                            || shadowOf(service).isStoppedBySelf() && shadowOf(service).getStopSelfId() == 0))
                {
                    records.remove(component);
                    lastStartIds.remove(component);
                    Method destroy = record.getClass().getDeclaredMethod("unbindAndDestroy");
                    destroy.setAccessible(true);
                    destroy.invoke(record);
                }
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Idles until the condition holds, giving worker threads up to ten seconds. */
    static void await(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000L;
        boolean done;
        do
        {
            // Read before idling: a worker posts its answer before the condition turns true, so
            // this idle delivers it. If that answer starts another request, wait for that too.
            boolean held = condition.getAsBoolean();
            int started = startId;
            idle();
            done = held && startId == started && condition.getAsBoolean();
            if (!done)
            {
                if (System.currentTimeMillis() > end)
                {
                    throw new AssertionError("timed out");
                }
                try
                {
                    Thread.sleep(10L);
                }
                catch (InterruptedException e)
                {
                    throw new AssertionError(e);
                }
            }
        } while (!done);
    }

    /** The running instance of a service class, created as the system would on first use. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T service(Class<T> type)
    {
        return (T)service(new ComponentName(RuntimeEnvironment.getApplication(), type), false);
    }

    /** A started service is held, so that it outlives its last unbind. */
    @SuppressWarnings("unchecked")
    private static Service service(ComponentName component, boolean started)
    {
        try
        {
            Map<ComponentName, Object> records = records();
            Object record = records.get(component);
            if (record == null)
            {
                Class<?> recordType = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord");
                Constructor<?> constructor = recordType.getDeclaredConstructor(ComponentName.class);
                constructor.setAccessible(true);
                record = constructor.newInstance(component);
                Method create = recordType.getDeclaredMethod("create");
                create.setAccessible(true);
                create.invoke(record);
                records.put(component, record);
            }
            if (started)
            {
                ((Set<Object>)field(record, "connections")).add(STARTED);
            }
            return (Service)field(record, "service");
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    private static boolean isBindRequest(Intent intent)
    {
        try
        {
            Object record = records().get(intent.getComponent());
            return record != null && ((Map<?, ?>)field(record, "binders")).containsKey(new Intent.FilterComparison(intent));
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<ComponentName, Object> records() throws ReflectiveOperationException
    {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        return (Map<ComponentName, Object>)field(field(instrumentation, "realBoundServices"), "records");
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException
    {
        Class<?> type = owner.getClass();
        while (true)
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            }
            catch (NoSuchFieldException e)
            {
                type = type.getSuperclass();
                if (type == null)
                {
                    throw e;
                }
            }
        }
    }
}
