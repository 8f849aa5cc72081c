package PaymentClient;

import PaymentClient.com.ICOMClient;

import com.ms.com.Variant;

/**
 * Stand-in for a COM host, a Windows program that can't be had: it creates
 * the Payment Client's COM object and calls it through ICOMClient as a COM
 * caller would, printing each call's 1/0 status and value.
 *
 * Usage: COMHost [admin password]   (the TEST merchant's is Password1)
 */
public class COMHost
{
    public static void main(String[] args)
    {
        String password = args.length > 0 ? args[0] : "Password1";
        ICOMClient client = new COMClientImpl();
        System.out.println("echo: " + client.echo("hello"));
        System.out.println("getVersion: " + client.getVersion());
        String url = client.getDigitalOrder("Session1", "TEST", 1500, "en", "http://shop.example/receipt");
        System.out.println("getDigitalOrder: " + (url != null ? 1 : 0) + " " + url);

        client.addDigitalOrderField("CardNum", "4111111111111111");
        client.addDigitalOrderField("CardExp", "1230");
        System.out.println("sendMOTODigitalOrder: " + client.sendMOTODigitalOrder("Session2", "TEST", 1500, "en", ""));
        System.out.println("nextResult: " + client.nextResult());
        System.out.println("QSIResponseCode: " + client.getResultField("DigitalReceipt.QSIResponseCode"));
        String transNo = client.getResultField("DigitalReceipt.TransactionNo");
        System.out.println("TransactionNo: " + transNo);
        int[] length = new int[1];
        Variant receipt = new Variant();
        int status = client.getResultFieldBuffer("DigitalReceipt.DR", length, receipt);
        System.out.println("getResultFieldBuffer: " + status + " " + length[0] + " bytes: "
            + (status == 1 ? new String(receipt.toByteArray()) : ""));

        status = client.doAdminCapture("TEST", transNo != null ? Integer.parseInt(transNo) : 0, 1500, "Administrator", password);
        System.out.println("doAdminCapture: " + status);
        if (status == 1 && client.nextResult() == 1)
            System.out.println("Capture.Result: " + client.getResultField("Capture.Result"));
    }
}
