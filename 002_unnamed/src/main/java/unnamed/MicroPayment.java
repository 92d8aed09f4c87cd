package unnamed;

import java.util.Hashtable;

import tonemaker.Tn;

/**
 * Stand-in for the carrier's micropayment (billing) service, which is not part of this code base.
 * It answers as an account that has not paid: the status check says not bought, and a charge
 * fails, so nothing is ever charged. Only a test may set paid (by reflection, from test code); the
 * status check then says bought.
 */
public final class MicroPayment
{
    private static boolean paid = false;

    public MicroPayment(Tn app)
    {
    }

    public final Hashtable checkChargeStatus(int chargeCode)
    {
        Hashtable reply = new Hashtable();
        reply.put("methodKey", "checkChargeStatus");
        reply.put("msgType", "status");
        reply.put("result", paid ? Boolean.TRUE : Boolean.FALSE);
        return reply;
    }

    public final Hashtable charge(int chargeCode, String amountCents, String chargeText)
    {
        Hashtable reply = new Hashtable();
        reply.put("methodKey", "charge");
        reply.put("msgType", "error");
        reply.put("description", "not paid");
        return reply;
    }
}
