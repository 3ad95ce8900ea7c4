/*
 * Turns the actions fired by device filters into outgoing protocol messages. Each action's type
 * picks the message class, case-insensitively. Its config supplies the texts, with "[key]"
 * placeholders filled from the action result's replacement map. Actions with no type or an unknown
 * type convert to null and are logged and dropped, so the returned list can be shorter than the
 * input. The device, when given, adds its id and, for some types, its name and type code.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.cloud.protocol.actions.AckAlarmMsg;
import no.fenreza.cloud.protocol.actions.ActionsMessage;
import no.fenreza.cloud.protocol.actions.CreateAlarmMsg;
import no.fenreza.cloud.protocol.actions.RaiseCustomEventMsg;
import no.fenreza.cloud.protocol.actions.SendMailMsg;
import no.fenreza.cloud.protocol.actions.SendSMSMsg;
import no.fenreza.findit.action.ActionAPI;
import no.fenreza.findit.domain.Action;
import no.fenreza.findit.domain.SensorDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionToProtocolMessage
{
    protected static final Logger LOG = LoggerFactory.getLogger(ActionToProtocolMessage.class);

    public static List<ActionsMessage> convert(List<DeviceFilter.ActionResult> actionResults, Long customerId, SensorDevice device)
    {
        List<ActionsMessage> messages = new ArrayList<ActionsMessage>();
        for (DeviceFilter.ActionResult actionResult : actionResults) {

            ActionsMessage am = convert(actionResult.action, customerId, device, actionResult.replacements);

            if (am == null)
            {
                LOG.warn("Failed to convert action {}", actionResult.action.toJSON());
            }
            else
            {
                // Each message is tagged with its concrete class name, e.g. the full name of
                // SendSMSMsg for an "sms" action.
                am.actionName = am.getClass().getName();
                messages.add(am);
            }
        }
        return messages;
    }

    /**
     * Returns the config value with placeholders filled, or null when the key is missing.
     */
    private static String replace(Map<String,String> replacements, Action action, String key)
    {
        return replace(replacements,action,key,null);
    }

    private static String replace(Map<String,String> replacements, Action action, String key, String defaultValue)
    {
        return replace(replacements,get(action,key,defaultValue));
    }

    /**
     * Returns null when the action has no config at all, even if a default is given; otherwise a
     * missing key yields the default.
     */
    private static String get(Action action, String key, String defaultValue)
    {
        Map<String,String> config = action.getConfig();
        if (config == null)
        {
            return null;
        }
        return config.getOrDefault(key,defaultValue);
    }

    /**
     * Replaces each "[key]" with its value in the map's iteration order, so a value that itself
     * contains a placeholder is filled only if that key comes later. For example, {"name":"Van 3"}
     * turns "Alarm on [name]" into "Alarm on Van 3". Null text stays null, and a null map leaves
     * the text as it is.
     */
    private static String replace(Map<String,String> replacements, String text)
    {
        if (text == null)
        {
            return null;
        }
        if (replacements == null)
        {
            return text;
        }
        for (Map.Entry<String,String> e : replacements.entrySet())
        {
            text = text.replace("["+e.getKey()+"]",e.getValue());
        }
        return text;
    }



    private static ActionsMessage convert(Action action, Long customerId, SensorDevice device, Map<String,String>replacements)
    {
        String type = action.getType();
        if (action.getType() == null)
        {
            return null;
        }
        else if (type.equalsIgnoreCase("alarm"))
        {
            CreateAlarmMsg alarm = new CreateAlarmMsg(customerId);
            // Level defaults to 0; "notification" maps to -15 and "warning" to -5, and any other
            // value keeps 0.
            alarm.level = 0L;
            if (action.getConfig() != null)
            {
                String level = action.getConfig().get("level");
                if ("notification".equals(level))
                {
                    alarm.level = -15L;
                }
                else if ("warning".equals(level))
                {
                    alarm.level = -5L;
                }
            }
            // Falls back to "unknown alarm!" when the config has no message key.
            alarm.message = replace(replacements,action,"message","unknown alarm!");
            // Simple alarms always use the unknown alarm type and require acknowledgement.
            alarm.alarmType = ActionAPI.ALARM_TYPE_UNKNOWN;
            alarm.mustAck = true;
            if (device != null)
            {
                alarm.deviceId = device.getId();
            }
            return alarm;
        }
        else if (type.equalsIgnoreCase("advancedAlarm") || type.equalsIgnoreCase("alarmWithTextTypeZone") )
        {
            CreateAlarmMsg alarm = new CreateAlarmMsg(customerId);
            alarm.level = 0L;
            if (action.getConfig() != null)
            {
                String level = action.getConfig().get("level");
                if ("notification".equals(level))
                {
                    alarm.level = -15L;
                }
                else if ("warning".equals(level))
                {
                    alarm.level = -5L;
                }
            }
            alarm.message = replace(replacements,action,"message","unknown alarm!");
            alarm.alarmType = replace(replacements,action,"alarmType",ActionAPI.ALARM_TYPE_UNKNOWN);
            alarm.alarmText = replace(replacements,action,"alarmText");
            return alarm;
        }
        else if (type.equalsIgnoreCase("acknowledgeAlarm"))
        {
            AckAlarmMsg ack = new AckAlarmMsg(customerId);
            if (action.getConfig() != null)
            {
                // Unlike the alarm branches, level is only set for the three named values;
                // "red_alert" maps to 0, and anything else leaves the message's own default.
                String level = action.getConfig().get("level");
                if ("notification".equals(level))
                {
                    ack.level = -15L;
                }
                else if ("warning".equals(level))
                {
                    ack.level = -5L;
                }
                else if ("red_alert".equals(level))
                {
                    ack.level = 0L;
                }
            }
            // Comment defaults to "!"; zone, type and username have no default and stay null when
            // missing.
            ack.comment = replace(replacements,action,"comment","!");
            ack.alarmZone = replace(replacements,action,"alarmZone");
            ack.alarmType = replace(replacements,action,"alarmType");
            ack.username = replace(replacements,action,"username");
            if (device != null)
            {
                ack.deviceId = device.getId();
                ack.deviceName = device.getName();
            }
            return ack;
        }
        else if (type.equalsIgnoreCase("sms"))
        {
            SendSMSMsg sms = new SendSMSMsg(customerId);
            sms.message = replace(replacements,action,"message","?");
            // The recipient number is taken literally, without placeholder substitution, and
            // defaults to "?".
            sms.mobile = get(action,"to","?");
            if (device != null)
            {
                sms.deviceId = device.getId();
            }
            return sms;
        }
        else if (type.equalsIgnoreCase("email"))
        {
            SendMailMsg m = new SendMailMsg(customerId);
            m.message = replace(replacements,action,"message","?");
            // The receiver likewise skips substitution, while message and subject are filled.
            m.receiver = get(action,"to","?");
            m.subject = replace(replacements,action,"subject","?");
            if (device != null)
            {
                m.deviceId = device.getId();
            }
            return m;
        }
        else if (type.equalsIgnoreCase("event"))
        {
            RaiseCustomEventMsg m = new RaiseCustomEventMsg(customerId);
            m.message = replace(replacements,action,"message","?");
            // The event is fixed to "custom"; only the sub-event and the message come from the
            // config.
            m.event = "custom";
            m.subEvent = replace(replacements,action,"subEvent","?");
            Map<String,String> props = new HashMap<String,String>();
            // Without a device the property map stays empty, so the configuration id and device
            // type copied below are null and objectId stays unset.
            if (device != null)
            {
                props.put("deviceConfigurationId",device.getUuid());
                props.put("deviceConfigurationName",device.getName());
                props.put("deviceType",device.getTypeCode());
                m.objectId = device.getId();
            }

            m.objectType = "sensorDevice";
            m.eventProps = props;
            m.deviceConfigurationId = props.get("deviceConfigurationId");
            m.deviceType = props.get("deviceType");
            m.subjectType = "device";
            return m;
        }
        else
        {
            return null;
        }
    }
}
