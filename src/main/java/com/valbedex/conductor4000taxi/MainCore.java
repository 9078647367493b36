/*
 * Turns each public call into one keyed request to a remote process dispatcher and returns the
 * dispatcher's answer. Every method builds a fresh ServicioWeb and fills an ArrayList of
 * SimpleEntry pairs. The first entry, "proceso", names the operation, and the method's arguments
 * follow under fixed keys, usually with a "plaza" entry. The list then goes to ejecutaProceso for
 * an int or ejecutaProcesoComplejo for a String. The only shared state is the plaza number fixed
 * by the constructor; no method changes it, so calls need no particular order, and guardaBahia,
 * generaOrden and sincroniza also spread arrays into numbered keys.
 */
package com.valbedex.conductor4000taxi;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is cached between calls: each method allocates its own ServicioWeb and entry list and
 * drops them on return. One instance can therefore serve any sequence of requests for its plaza,
 * and concurrent calls share only the two ints that the constructor alone writes.
 */
public class MainCore {
    /**
     * Plaza number passed to the ServicioWeb constructor in every method except obtenNumero. The
     * initial 1 is always overwritten by the constructor, which itself falls back to 1 when given
     * zero or a negative number.
     */
    private int plazaid = 1;
    /**
     * Holds the same value as plazaid, kept as the number written into the "plaza" entry of
     * requests. Both are set only in the constructor, so they stay equal for the object's life; a
     * method that needs another plaza takes it as an argument, as configuracionPlaza does.
     */
    private int plaza = 1;

    /**
     * plazaGeneral is accepted as is when positive; otherwise 1 is used. For example, 5 gives
     * plazaid = plaza = 5, while 0 or -2 give plazaid = plaza = 1.
     */
    public MainCore(int plazaGeneral) {
        plazaid = plazaGeneral;
        // The clamp runs before plaza is copied, so plaza receives the corrected value; copying
        // first would let a zero or negative number reach every "plaza" entry.
        if(plazaid <=0){
            plazaid=1;
        }
        plaza=plazaid;

    }




    /**
     * The only method that uses the no-argument ServicioWeb constructor and passes neither plazaid
     * nor plaza anywhere in its request. The email is sent under the "servicio" key, and the
     * String reply is returned without inspection.
     */
    public String obtenNumero(String email)
    {
        ServicioWeb wsnumero = new ServicioWeb();
        String proceso="obtenNumero";
        // The ArrayList keeps insertion order, so the request lists "proceso" first and then each
        // key in the order added. The raw SimpleEntry type accepts any objects; every value built
        // in this class is a String or null.
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("servicio", email));

        return wsnumero.ejecutaProcesoComplejo(sep);
    }


    /**
     * id is sent under "token", uni under "operador" and t under "tuni", with plaza after them.
     * The int from ejecutaProceso is returned as is; this class gives no meaning to particular
     * values.
     */
    public int actualizaToken(String id, String uni, String t)
    {

        ServicioWeb wstoken = new ServicioWeb(plazaid);
        String proceso="actualizaToken";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("token", id));
        sep.add(new SimpleEntry("operador", uni));
        sep.add(new SimpleEntry("tuni", t));
        // Concatenating with "" turns the int into its decimal text, so plaza 12 is sent as "12";
        // every entry value in these requests is a string.
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return wstoken.ejecutaProceso(sep);
    }


    /**
     * Uses the same three-entry shape as the unit status calls below, but asks
     * ejecutaProcesoComplejo for a String reply instead of an int.
     */
    public String vigenciaSeguro(String unidad){
        ServicioWeb wsv=new ServicioWeb(plazaid);
        String proceso="vigenciaSeguro";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return wsv.ejecutaProcesoComplejo(sep);
    }


    /**
     * The unidad parameter is sent under "operador" and deudor under "tuni". A caller that swaps
     * the two arguments swaps what arrives under those keys, since nothing here checks them.
     */
    public int hazdeuda(String unidad, String deudor)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="hazdeuda";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("tuni", deudor));
        sep.add(new SimpleEntry("operador", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }

    /**
     * hazTL, hazTD, hazT3, hazRT3 and hazSB send an identical shape: proceso, then "unidad", then
     * "plaza". Only the proceso text differs, so each make and query pair is told apart by that
     * one string.
     */
    public int hazTL(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="tl";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }

    /**
     * Query counterpart of hazTL: proceso "tienetl" with the same "unidad" and "plaza" entries.
     * The int result is returned unread, so callers decide what its values mean.
     */
    public int buscaTL(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="tienetl";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }

    /**
     * Same request as hazTL apart from proceso "td". An empty or null unidad is passed through as
     * given, since nothing here validates it.
     */
    public int hazTD(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="td";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }


    /**
     * Pairs with hazTD the way buscaTL pairs with hazTL, swapping in the proceso "tienetd".
     */
    public int buscaTD(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="tienetd";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }

    /**
     * Same three-entry request with proceso "t3". The list is built fresh per call, so repeated
     * calls send independent requests.
     */
    public int hazT3(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="t3";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }

    /**
     * Query side of hazT3, using proceso "tienet3" and returning the int from ejecutaProceso.
     */
    public int buscaT3(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="tienet3";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }


    /**
     * Shares the hazT3 shape with proceso "rt3"; no query method in this class sends a matching
     * proceso.
     */
    public int hazRT3(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="rt3";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }

    /**
     * The one unit call in this group with an extra value: gasolinera is sent under "base", placed
     * between "unidad" and "plaza".
     */
    public int hazEB(String unidad, String gasolinera)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="eb";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("base", gasolinera));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }

    /**
     * Sends proceso "sb" with only the unit; unlike hazEB it adds no "base" entry.
     */
    public int hazSB(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="sb";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }

    /**
     * Query counterpart of hazEB under proceso "tieneeb". Only the unit and plaza are sent, with
     * no base.
     */
    public int tieneEB(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="tieneeb";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }


    /**
     * Sends seven entries: proceso, unidad, the aviso text under "mensaje", latitud and longitud,
     * tipou, then plaza. Coordinates are not parsed or formatted here, so a value such as "19.43"
     * goes out exactly as written.
     */
    public int AA(String unidad, String aviso, String latitud, String longitud, String tipou)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="aa";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("mensaje", aviso));
        sep.add(new SimpleEntry("latitud", latitud));
        sep.add(new SimpleEntry("longitud", longitud));
        sep.add(new SimpleEntry("tipou", tipou));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }

    /**
     * Returns the String reply for proceso "obtenservicios". unidad comes first, then filtro and
     * the two coordinates unchanged under their own names.
     */
    public String dameServicios(String unidad, String filtro, String latitud,String longitud)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="obtenservicios";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("filtro", filtro));
        sep.add(new SimpleEntry("latitud",latitud));
        sep.add(new SimpleEntry("longitud",longitud));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return wsmiid.ejecutaProcesoComplejo(sep);
    }

    /**
     * The servicio argument travels under the "id" key rather than "servicio", with proceso
     * "infoServicioEspecial".
     */
    public String dameServicioEspecial(String servicio)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="infoServicioEspecial";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("id", servicio));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return wsmiid.ejecutaProcesoComplejo(sep);
    }


    /**
     * Builds exactly the same list as misAsignadosLocal: proceso "misasignados", unidad, plaza.
     * Either method can stand in for the other.
     */
    public String misAsignados(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="misasignados";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return wsmiid.ejecutaProcesoComplejo(sep);
    }

    /**
     * The servicio argument is sent under "despacho", the key several other dispatch queries also
     * use.
     */
    public String datosOperacion(String servicio)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="datosOperacion";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("despacho", servicio));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return wsmiid.ejecutaProcesoComplejo(sep);
    }



    /**
     * Sends servicio under "servicio" with proceso "obtenAdicionalesds" and returns the reply
     * text.
     */
    public String obtenAdicionalesds(String servicio)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="obtenAdicionalesds";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("servicio", servicio));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return wsmiid.ejecutaProcesoComplejo(sep);
    }


    /**
     * Uses proceso "misescalas" like misescalas, but sends the argument under "servicio" where
     * misescalas uses "despacho". The two requests differ only by that key name.
     */
    public String obtenEscalasActual(String servicio)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="misescalas";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("servicio", servicio));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return wsmiid.ejecutaProcesoComplejo(sep);
    }


    /**
     * Sends the same remote request as misAsignados and reads no local data.
     */
    public String misAsignadosLocal(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="misasignados";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return wsmiid.ejecutaProcesoComplejo(sep);
    }

    /**
     * Same unit-and-plaza shape as misAsignados, with its own proceso code. The list variable has
     * a different name, but the entries follow the usual order.
     */
    public String misPendientesTeletech(String unidad)
    {
        ServicioWeb wsm=new ServicioWeb(plazaid);
        String proceso="preAsignadosTeletech";
        List<SimpleEntry> milista=new ArrayList<SimpleEntry>();
        milista.add(new SimpleEntry("proceso", proceso));
        milista.add(new SimpleEntry("unidad", unidad));
        milista.add(new SimpleEntry("plaza", "" + plaza));
        return wsm.ejecutaProcesoComplejo(milista);
    }

    /**
     * Here plaza comes before "usuario". usuario is concatenated with "", so a null argument is
     * sent as the four-letter text "null" instead of a null value.
     */
    public String buscaBoton(String usuario)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="buscaBoton";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        sep.add(new SimpleEntry("usuario", "" + usuario));
        return wsmiid.ejecutaProcesoComplejo(sep);
    }

    /**
     * Takes no arguments: the request is only proceso and plaza, so it is the same on every call
     * made on one instance.
     */
    public String infoRelevante()
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="infoRelevante";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return wsmiid.ejecutaProcesoComplejo(sep);
    }

    /**
     * Although proceso is "setMyStatus", this returns the String from ejecutaProcesoComplejo
     * rather than an int status. plaza comes before unidad, and ""+unidad turns a null unit into
     * the text "null".
     */
    public String actualizaEstatus(String unidad)
    {
        ServicioWeb wsmiid= new ServicioWeb(plazaid);
        String proceso="setMyStatus";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        sep.add(new SimpleEntry("unidad", "" + unidad));
        return wsmiid.ejecutaProcesoComplejo(sep);
    }



    /**
     * Sends unidad, latitud, longitud and tipou in that order, plus plaza, and returns the int
     * from ejecutaProceso. The coordinates go out as the caller's text.
     */
    public int guardaCordenada(String unidad, String latitud, String longitud, String tipou)
    {
        ServicioWeb wsgc=new ServicioWeb(plazaid);
        String proceso="guardacordenada";
        List<SimpleEntry> milista=new ArrayList<SimpleEntry>();
        milista.add(new SimpleEntry("proceso",proceso));
        milista.add(new SimpleEntry("unidad",unidad));
        milista.add(new SimpleEntry("latitud",latitud));
        milista.add(new SimpleEntry("longitud",longitud));
        milista.add(new SimpleEntry("tipou",tipou));
        milista.add(new SimpleEntry("plaza", "" + plaza));
        return(wsgc.ejecutaProceso(milista));
    }



    /**
     * Sends unidad, operador, despacho and tipou under keys of the same names, then plaza. It uses
     * proceso "asignaservicio" and returns the int unchanged.
     */
    public int asignaServicio(String unidad, String operador, String despacho,String tipou)
    {
        ServicioWeb wss=new ServicioWeb(plazaid);
        String proceso="asignaservicio";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("operador", operador));
        sep.add(new SimpleEntry("despacho", despacho));
        sep.add(new SimpleEntry("tipou", tipou));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return (wss.ejecutaProceso(sep));
    }

    /**
     * The despacho argument is sent under "operador", not "despacho", beside unidad and tipou.
     * Compare intentaAbusar, which uses another proceso and sends its single argument under
     * "unidad".
     */
    public int intentoAbusar(String unidad, String despacho, String tipou)
    {
        ServicioWeb wsa=new ServicioWeb(plazaid);
        String proceso="abuso";
        List<SimpleEntry> sea=new ArrayList<SimpleEntry>();
        sea.add(new SimpleEntry("proceso", proceso));
        sea.add(new SimpleEntry("unidad", unidad));
        sea.add(new SimpleEntry("operador", despacho));
        sea.add(new SimpleEntry("tipou", tipou));
        sea.add(new SimpleEntry("plaza", "" + plaza));
        return (wsa.ejecutaProceso(sea));
    }

    /**
     * Only the operator and plaza are sent; the call returns the int from ejecutaProceso for
     * proceso "castiga".
     */
    public int castigalo(String operador)
    {
        ServicioWeb wsc=new ServicioWeb(plazaid);
        String proceso="castiga";
        List<SimpleEntry> ccc=new ArrayList<SimpleEntry>();
        ccc.add(new SimpleEntry("proceso", proceso));
        ccc.add(new SimpleEntry("operador", operador));
        ccc.add(new SimpleEntry("plaza", "" + plaza));
        return (wsc.ejecutaProceso(ccc));
    }

    /**
     * Coordinates use the short keys "lat" and "lon" here, while AA, guardaCordenada, abordo and
     * reanuda use "latitud" and "longitud". Switching to the long names would change the keys the
     * request carries.
     */
    public int enDomicilio(String unidad,String servicio,String latitud, String longitud)
    {
        ServicioWeb wss=new ServicioWeb(plazaid);
        String proceso="domicilio";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("servicio", servicio));
        sep.add(new SimpleEntry("lat", latitud));
        sep.add(new SimpleEntry("lon", longitud));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return (wss.ejecutaProceso(sep));
    }

    /**
     * Coordinates come before the despacho, which is sent under "servicio". The entry order is
     * latitud, longitud, servicio, plaza.
     */
    public int abordo(String despacho,String latitud,String longitud)
    {
        ServicioWeb ab=new ServicioWeb(plazaid);
        String proceso="abordo";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("latitud", latitud));
        se.add(new SimpleEntry("longitud", longitud));
        se.add(new SimpleEntry("servicio", despacho));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return (ab.ejecutaProceso(se));
    }

    /**
     * Query for the unit with proceso "estoyCastigado". It pairs by name with castigalo, which
     * sends an operator instead of a unit.
     */
    public int estoyCastigado(String unidad)
    {
        ServicioWeb ice=new ServicioWeb(plazaid);
        String proceso="estoyCastigado";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("unidad", unidad));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return (ice.ejecutaProceso(se));
    }

    /**
     * Keys are renamed on the way out: idls goes under "escala", id under "ds", nt under "fr" and
     * tiempo under "hr". The parameter order (id, idls) differs from the entry order (escala, ds).
     */
    public int recalculaTiempoEscala(String id,String idls,String nt,String tiempo)
    {
        ServicioWeb rte=new ServicioWeb(plazaid);
        String proceso="recalculaTiempoEscala";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("escala", idls));
        se.add(new SimpleEntry("ds",id));
        se.add(new SimpleEntry("fr",nt));
        se.add(new SimpleEntry("hr",tiempo));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return (rte.ejecutaProceso(se));
    }

    /**
     * Eleven arguments map to short keys: latitud and longitud become "lat" and "lon", id becomes
     * "ds", nt "nd", k "K", kp "KLocal" and texto "calle". colonia becomes "col", delegacion
     * "del", textocolonia "coltext" and textodelegacion "deltext". finServicio sends this same
     * list with one extra flag.
     */
    public int escala(String id,String latitud,String longitud,String texto,String colonia,String delegacion, String textocolonia, String textodelegacion,String nt,String k,String kp)
    {

        ServicioWeb wses=new ServicioWeb(plazaid);
        String proceso="escala";
        List<SimpleEntry> ses=new ArrayList<SimpleEntry>();
        ses.add(new SimpleEntry("proceso", proceso));
        ses.add(new SimpleEntry("lat", latitud ));
        ses.add(new SimpleEntry("lon",longitud));
        ses.add(new SimpleEntry("ds", id));
        ses.add(new SimpleEntry("nd", nt));
        ses.add(new SimpleEntry("K",k));
        ses.add(new SimpleEntry("KLocal",kp));
        ses.add(new SimpleEntry("calle", texto));
        ses.add(new SimpleEntry("col",colonia));
        ses.add(new SimpleEntry("del",delegacion));
        ses.add(new SimpleEntry("coltext",textocolonia));
        ses.add(new SimpleEntry("deltext", textodelegacion));
        ses.add(new SimpleEntry("plaza", "" + plaza));
        return (wses.ejecutaProceso(ses));
    }

    /**
     * Sends only the id under "ds" with proceso "borraescala"; no stop number is part of the
     * request.
     */
    public int borraescala(String id)
    {
        ServicioWeb bre=new ServicioWeb(plazaid);
        String proceso="borraescala";
        List<SimpleEntry> sr=new ArrayList<SimpleEntry>();
        sr.add(new SimpleEntry("proceso", proceso));
        sr.add(new SimpleEntry("ds",id));
        sr.add(new SimpleEntry("plaza", "" + plaza));
        return (bre.ejecutaProceso(sr));
    }

    /**
     * Same one-key shape as borraescala, with the id under "ds" and proceso "regresaPasajero".
     */
    public int regresaPasajero(String id)
    {
        ServicioWeb regpas=new ServicioWeb(plazaid);
        String proceso="regresaPasajero";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("ds",id));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return(regpas.ejecutaProceso(se));
    }

    /**
     * Sends proceso code "NE" with the despacho. The int returned is passed through, and this
     * class gives it no meaning.
     */
    public int queEscala(String despacho)
    {
        ServicioWeb qe=new ServicioWeb(plazaid);
        String proceso="NE";
        List<SimpleEntry> sq=new ArrayList<SimpleEntry>();
        sq.add(new SimpleEntry("proceso", proceso));
        sq.add(new SimpleEntry("despacho", despacho));
        sq.add(new SimpleEntry("plaza", "" + plaza));
        return (qe.ejecutaProceso(sq));
    }

    /**
     * Sends despacho, then latitud and longitud under the long coordinate keys. Compare abordo,
     * which lists the coordinates first and names the id "servicio".
     */
    public int reanuda(String despacho,String latitud,String longitud)
    {
        ServicioWeb wsREAN=new ServicioWeb(plazaid);
        String proceso="reanuda";
        List<SimpleEntry> sea=new ArrayList<SimpleEntry>();
        sea.add(new SimpleEntry("proceso", proceso));
        sea.add(new SimpleEntry("despacho", despacho));
        sea.add(new SimpleEntry("latitud", latitud));
        sea.add(new SimpleEntry("longitud", longitud));
        sea.add(new SimpleEntry("plaza", "" + plaza));
        return (wsREAN.ejecutaProceso(sea));
    }

    /**
     * Same proceso "escala" and same keys as escala, plus "fin" = "1" inserted after "KLocal";
     * that flag is the only difference between the two requests. Calling escala instead would send
     * the stop without the flag.
     */
    public int finServicio(String id,String latitud,String longitud,String texto,String colonia,String delegacion, String textocolonia, String textodelegacion,String nt,String k,String kp)
    {
        ServicioWeb wsf=new ServicioWeb(plazaid);
        String proceso="escala";
        List<SimpleEntry> sef2=new ArrayList<SimpleEntry>();
        sef2.add(new SimpleEntry("proceso", proceso));
        sef2.add(new SimpleEntry("lat", latitud ));
        sef2.add(new SimpleEntry("lon",longitud));
        sef2.add(new SimpleEntry("ds", id));
        sef2.add(new SimpleEntry("nd", nt));
        sef2.add(new SimpleEntry("K",k));
        sef2.add(new SimpleEntry("KLocal",kp));
        sef2.add(new SimpleEntry("fin", "1"));
        sef2.add(new SimpleEntry("calle", texto));
        sef2.add(new SimpleEntry("col",colonia));
        sef2.add(new SimpleEntry("del",delegacion));
        sef2.add(new SimpleEntry("coltext",textocolonia));
        sef2.add(new SimpleEntry("deltext", textodelegacion));
        sef2.add(new SimpleEntry("plaza", "" + plaza));
        return (wsf.ejecutaProceso(sef2));
    }

    /**
     * The arguments keep the order of OperadoresSQLite.confirmaFin. Each goes under the key of its
     * name, except nt, sent as "nntt", and importeTaximetro, sent as "impotax".
     */
    public int confirmaFin(String id,String nt, String ntar,String fp,String esta0,String esta1,String esta2,String esta3, String peaj0, String peaj1, String peaj2, String peaj3,String horas,String importeTaximetro, String b64, String iamex, String namex, String kmamex, String tamex)
    {
        ServicioWeb cf=new ServicioWeb(plazaid);
        String proceso="confirmaFin";

        List<SimpleEntry> sefc2=new ArrayList<SimpleEntry>();
        sefc2.add(new SimpleEntry("proceso", proceso));
        sefc2.add(new SimpleEntry("id",id));
        // This "fin" flag matches the one finServicio adds. confirmaFin, however, uses its own
        // proceso and names the service key "id" instead of "ds".
        sefc2.add(new SimpleEntry("fin", "1"));
        sefc2.add(new SimpleEntry("nntt",nt));
        sefc2.add(new SimpleEntry("ntar",ntar));
        sefc2.add(new SimpleEntry("fp",fp));
        sefc2.add(new SimpleEntry("esta0",esta0));
        sefc2.add(new SimpleEntry("esta1",esta1));
        sefc2.add(new SimpleEntry("esta2",esta2));
        sefc2.add(new SimpleEntry("esta3",esta3));
        sefc2.add(new SimpleEntry("peaj0",peaj0));
        sefc2.add(new SimpleEntry("peaj1",peaj1));
        sefc2.add(new SimpleEntry("peaj2",peaj2));
        sefc2.add(new SimpleEntry("peaj3",peaj3));
        sefc2.add(new SimpleEntry("horas",horas));
        sefc2.add(new SimpleEntry("impotax",importeTaximetro));
        sefc2.add(new SimpleEntry("b64", b64));
        sefc2.add(new SimpleEntry("iamex", iamex));
        sefc2.add(new SimpleEntry("namex",namex));
        sefc2.add(new SimpleEntry("kmamex",kmamex));
        sefc2.add(new SimpleEntry("tamex",tamex));
        sefc2.add(new SimpleEntry("plaza", "" + plaza));
        return(cf.ejecutaProceso(sefc2));
    }


    /**
     * This shares proceso "confirmaFin" and the key layout of confirmaFin, adding "pendiente" =
     * "1" right after "fin". Because it has no kmamex or tamex arguments, it sends no
     * "kmamex" or "tamex" entries.
     */
    public int confirmaPendiente(String id,String nt, String ntar,String fp,String esta0,String esta1,String esta2,String esta3, String peaj0, String peaj1, String peaj2, String peaj3,String horas,String importeTaximetro, String b64, String iamex, String namex)
    {
        ServicioWeb cf=new ServicioWeb(plazaid);
        String proceso="confirmaFin";

        List<SimpleEntry> sef2=new ArrayList<SimpleEntry>();
        sef2.add(new SimpleEntry("proceso", proceso));
        sef2.add(new SimpleEntry("id",id));
        sef2.add(new SimpleEntry("fin", "1"));
        sef2.add(new SimpleEntry("pendiente","1"));
        sef2.add(new SimpleEntry("nntt",nt));
        sef2.add(new SimpleEntry("ntar",ntar));
        sef2.add(new SimpleEntry("fp",fp));
        sef2.add(new SimpleEntry("esta0",esta0));
        sef2.add(new SimpleEntry("esta1",esta1));
        sef2.add(new SimpleEntry("esta2",esta2));
        sef2.add(new SimpleEntry("esta3",esta3));
        sef2.add(new SimpleEntry("peaj0",peaj0));
        sef2.add(new SimpleEntry("peaj1",peaj1));
        sef2.add(new SimpleEntry("peaj2",peaj2));
        sef2.add(new SimpleEntry("peaj3",peaj3));
        sef2.add(new SimpleEntry("horas",horas));
        sef2.add(new SimpleEntry("impotax",importeTaximetro));
        sef2.add(new SimpleEntry("b64", b64));
        sef2.add(new SimpleEntry("iamex", iamex));
        sef2.add(new SimpleEntry("namex",namex));
        sef2.add(new SimpleEntry("plaza", "" + plaza));
        return(cf.ejecutaProceso(sef2));
    }

    /**
     * Sends proceso "colgados" with unidad. Like the other status calls it returns the raw int.
     */
    public int hayColgados(String unidad)
    {
        ServicioWeb hc=new ServicioWeb(plazaid);
        String proceso="colgados";
        List<SimpleEntry> ses=new ArrayList<SimpleEntry>();
        ses.add(new SimpleEntry("proceso", proceso));
        ses.add(new SimpleEntry("unidad",unidad));
        ses.add(new SimpleEntry("plaza", "" + plaza));
        return (hc.ejecutaProceso(ses));
    }

    /**
     * Same proceso as obtenEscalasActual, but with the value under "despacho". The reply is
     * returned as the String from ejecutaProcesoComplejo.
     */
    public String misescalas(String d)
    {
        ServicioWeb sms=new ServicioWeb(plazaid);
        String proceso="misescalas";
        List<SimpleEntry> ses=new ArrayList<SimpleEntry>();
        ses.add(new SimpleEntry("proceso", proceso));
        ses.add(new SimpleEntry("despacho", d));
        ses.add(new SimpleEntry("plaza", "" + plaza));
        return (sms.ejecutaProcesoComplejo(ses));
    }


    /**
     * Returns the String reply for proceso "efectivosPendientes", sending d under "despacho".
     */
    public String misDescuentosProgramados(String d)
    {
        ServicioWeb sms=new ServicioWeb(plazaid);
        String proceso="efectivosPendientes";
        List<SimpleEntry> ses=new ArrayList<SimpleEntry>();
        ses.add(new SimpleEntry("proceso", proceso));
        ses.add(new SimpleEntry("despacho", d));
        ses.add(new SimpleEntry("plaza", "" + plaza));
        return (sms.ejecutaProcesoComplejo(ses));
    }

    /**
     * ds is sent under "id" and nt under "nt", in that order. The int answer is returned unread.
     */
    public int existeVale(String ds, String nt)
    {
        ServicioWeb exva= new ServicioWeb(plazaid);
        String proceso="existetk";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("id",ds));
        se.add(new SimpleEntry("nt",nt));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return (exva.ejecutaProceso(se));
    }

    /**
     * The ticket argument is sent under "despacho" with proceso "tele_ruta". The related queries
     * below share this one-key shape and differ only in proceso.
     */
    public String obtenKronos(String ticket)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="tele_ruta";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",ticket));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }


    /**
     * Despite the parameter name operador, the value goes under "despacho", as in obtenKronos;
     * only the proceso "tele_ruta_actual" differs.
     */
    public String obtenKronosActual(String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="tele_ruta_actual";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",operador));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }


    /**
     * One-key query like obtenKronosActual, with proceso "obtenDireccionActual" and the operador
     * value sent under "despacho".
     */
    public String obtenDireccionActual(String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="obtenDireccionActual";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",operador));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }



    /**
     * Argument order and entry order differ: operador is sent first under "tipo", then ticket
     * under "idkr".
     */
    public String verificaConfirmado(String ticket, String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="verificaConfirmado";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("tipo",operador));
        se.add(new SimpleEntry("idkr",ticket));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }


    /**
     * Query with proceso "tele_confirmados"; operador goes under "despacho", and the String reply
     * is returned.
     */
    public String obtenKronosConfirmados(String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="tele_confirmados";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho", operador));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }

    /**
     * Same shape with proceso "tele_restantes"; the list differs from obtenKronosConfirmados only
     * in this string.
     */
    public String obtenKronosDisponibles(String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="tele_restantes";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",operador));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }

    /**
     * Sends proceso "tele_ordenados", again with operador under "despacho"; the reply text is
     * returned as is.
     */
    public String obtenKronosOrdenados(String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="tele_ordenados";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",operador));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }

    /**
     * Uses proceso "pickups", the only query in this run whose proceso lacks the "tele_" prefix,
     * though its shape is the same.
     */
    public String obtenKronosPickups(String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="pickups";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",operador));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }

    /**
     * The operador value is sent under "unidad" here, unlike the queries above that send it under
     * "despacho".
     */
    public String obtenMensajes(String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="buscaMensajes";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("unidad",operador));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }


    /**
     * Sends m under "m", c under "central" and esp under "especial", after unidad and before
     * plaza. It returns the int from ejecutaProceso.
     */
    public int chatea(String unidad, String m, String c, String esp)
    {
        ServicioWeb cha=new ServicioWeb(plazaid);
        String proceso="chatea";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("unidad",unidad));
        se.add(new SimpleEntry("m",m));
        se.add(new SimpleEntry("central",c));
        se.add(new SimpleEntry("especial",esp));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return (cha.ejecutaProceso(se));
    }


    /**
     * Sends only proceso and plaza. The proceso text is written inline instead of in a local
     * variable, which changes nothing in the request.
     */
    public String empresasBahia()
    {
        ServicioWeb wsb=new ServicioWeb(plazaid);
        List<SimpleEntry> sb2=new ArrayList<SimpleEntry>();
        sb2.add(new SimpleEntry("proceso", "empresasBahia"));
        sb2.add(new SimpleEntry("plaza", "" + plaza));
        return(wsb.ejecutaProcesoComplejo(sb2));
    }

    /**
     * Uses proceso "obtenTicket" like dameTicket, but sends the value under "empresa" and adds "g"
     * = "1". The two methods therefore send different requests for the same proceso.
     */
    public String getTicket(String despacho)
    {
        ServicioWeb cguid=new ServicioWeb(plazaid);
        List<SimpleEntry> ws2=new ArrayList<SimpleEntry>();
        ws2.add(new SimpleEntry("proceso", "obtenTicket"));
        ws2.add(new SimpleEntry("empresa", despacho));
        ws2.add(new SimpleEntry("g","1"));
        ws2.add(new SimpleEntry("plaza", "" + plaza));
        return (cguid.ejecutaProcesoComplejo(ws2));
    }

    /**
     * Sends despacho under "empresa", the same key getTicket uses, with proceso
     * "adicionalesEmpresa".
     */
    public String adicionalesEmpresa(String despacho)
    {
        ServicioWeb cguid=new ServicioWeb(plazaid);
        List<SimpleEntry> ws2=new ArrayList<SimpleEntry>();
        ws2.add(new SimpleEntry("proceso", "adicionalesEmpresa"));
        ws2.add(new SimpleEntry("empresa", despacho));
        ws2.add(new SimpleEntry("plaza", "" + plaza));
        return (cguid.ejecutaProcesoComplejo(ws2));
    }

    /**
     * Flattens one place record plus a table of rows into a single request. noid goes under "nt",
     * calle under "fs" and fecha under "fp". scolonia and sdelegacion go under "colonia" and
     * "delegacion", while colonia and delegacion go under longer keys built on those names.
     * sabado, domingo, restringido and the last argument fill "ocu1" to "ocu4".
     */
    public int guardaBahia(String unidad, String latitud, String longitud, String empresa, String noid, String calle, String scolonia,String sdelegacion, String colonia, String delegacion, String NOC, String fecha, String[][] abierto, String sabado, String domingo, String restringido, String amex)
    {
        // cantidad tells the receiver how many numbered rows follow: "0" when abierto is null,
        // otherwise its length. Two rows give "2" and the entries a0, ida0, a1, ida1.
        String cuantos="0";
        if(abierto!=null) {
            cuantos=""+abierto.length;
        }

        ServicioWeb wsb= new ServicioWeb(plazaid);
        List<SimpleEntry> sbpre=new ArrayList<SimpleEntry>();
        sbpre.add(new SimpleEntry("proceso", "guardaBahia"));
        sbpre.add(new SimpleEntry("unidad", unidad));
        sbpre.add(new SimpleEntry("lat", latitud));
        sbpre.add(new SimpleEntry("lon", longitud));
        sbpre.add(new SimpleEntry("em", empresa));
        sbpre.add(new SimpleEntry("nt", noid));
        sbpre.add(new SimpleEntry("fs", calle));
        sbpre.add(new SimpleEntry("colonia", scolonia));
        sbpre.add(new SimpleEntry("delegacion", sdelegacion));
        sbpre.add(new SimpleEntry("coloniagoogle", colonia));
        sbpre.add(new SimpleEntry("delegaciongoogle", delegacion));
        sbpre.add(new SimpleEntry("noc",NOC));
        sbpre.add(new SimpleEntry("cantidad",cuantos));
        sbpre.add(new SimpleEntry("ocu1",sabado));
        sbpre.add(new SimpleEntry("ocu2",domingo));
        sbpre.add(new SimpleEntry("ocu3",restringido));
        sbpre.add(new SimpleEntry("ocu4",amex));
        sbpre.add(new SimpleEntry("fp",fecha));
        sbpre.add(new SimpleEntry("plaza", "" + plaza));
        // each row contributes its value and its id as a numbered pair
        if(abierto != null){
            // Each row must hold at least two elements. A shorter row throws
            // ArrayIndexOutOfBoundsException and a null row a NullPointerException before anything
            // is sent. The numbered pairs are appended after plaza.
            for(int npa=0; npa < abierto.length; npa++){
                sbpre.add(new SimpleEntry("a"+npa,abierto[npa][0]));
                sbpre.add(new SimpleEntry("ida"+npa,abierto[npa][1]));
            }
        }
        // The list is sent once, after all rows are added. An empty abierto sends cantidad "0" and
        // no pairs.
        return (wsb.ejecutaProceso(sbpre));
    }

    /**
     * Returns the String reply for proceso "pendientes", sending unidad then operador.
     */
    public String pendientesCobrar(String unidad, String operador){
        ServicioWeb wsc=new ServicioWeb(plazaid);
        String proceso="pendientes";
        List<SimpleEntry> ws=new ArrayList<SimpleEntry>();
        ws.add(new SimpleEntry("proceso",proceso));
        ws.add(new SimpleEntry("unidad",unidad));
        ws.add(new SimpleEntry("operador",operador));
        ws.add(new SimpleEntry("plaza", "" + plaza));
        return(wsc.ejecutaProcesoComplejo(ws));
    }

    /**
     * The int escala is turned into text with escala + "", so 2 is sent as "2"; negative numbers
     * are sent as given, for example "-1".
     */
    public String getDirEscala(String servicio, int escala)
    {
        ServicioWeb wsc=new ServicioWeb(plazaid);
        String proceso="getDirEscala";
        List<SimpleEntry> ws=new ArrayList<SimpleEntry>();
        ws.add(new SimpleEntry("proceso",proceso));
        ws.add(new SimpleEntry("servicio",servicio));
        ws.add(new SimpleEntry("escala",escala+""));
        ws.add(new SimpleEntry("plaza", "" + plaza));
        return(wsc.ejecutaProcesoComplejo(ws));
    }


    /**
     * Every value except servicio is concatenated with "", so a null argument becomes the text
     * "null", while serv is passed as is. The four place pairs go out as colonia1 and delegacion1
     * through colonia4 and delegacion4, followed by ruta and plaza.
     */
    public String enviaSoporte(String serv, String comentarios, String c1,String d1,String c2,String d2,String c3,String d3,String c4,String d4, String ruta)
    {
        ServicioWeb wsob=new ServicioWeb(plazaid);
        String proceso="enviaSoporte";
        List<SimpleEntry> seso=new ArrayList<SimpleEntry>();
        seso.add(new SimpleEntry("proceso", proceso));
        seso.add(new SimpleEntry("servicio", serv));
        seso.add(new SimpleEntry("comentarios", "" + comentarios));
        seso.add(new SimpleEntry("colonia1", "" + c1));
        seso.add(new SimpleEntry("delegacion1", "" + d1));
        seso.add(new SimpleEntry("colonia2", "" + c2));
        seso.add(new SimpleEntry("delegacion2", "" + d2));
        seso.add(new SimpleEntry("colonia3", "" + c3));
        seso.add(new SimpleEntry("delegacion3", "" + d3));
        seso.add(new SimpleEntry("colonia4", "" + c4));
        seso.add(new SimpleEntry("delegacion4", "" + d4));
        seso.add(new SimpleEntry("ruta", "" + ruta));
        seso.add(new SimpleEntry("plaza", "" + plaza));
        return (wsob.ejecutaProcesoComplejo(seso));
    }

    /**
     * getPeaje and getEstac send the id under "servicio", while setPeaje and setEstac below send
     * it under "despacho".
     */
    public String getPeaje(String dsid){
        ServicioWeb wpeaje=new ServicioWeb(plazaid);
        String proceso="getPeaje";
        List<SimpleEntry> sepe=new ArrayList<SimpleEntry>();
        sepe.add(new SimpleEntry("proceso", proceso));
        sepe.add(new SimpleEntry("servicio", dsid));
        sepe.add(new SimpleEntry("plaza", "" + plaza));
        return (wpeaje.ejecutaProcesoComplejo(sepe));
    }

    /**
     * Mirror of getPeaje with proceso "getEstac"; it returns the String reply.
     */
    public String getEstac(String dsid){
        ServicioWeb westac=new ServicioWeb(plazaid);
        String proceso="getEstac";
        List<SimpleEntry> sest=new ArrayList<SimpleEntry>();
        sest.add(new SimpleEntry("proceso", proceso));
        sest.add(new SimpleEntry("servicio", dsid));
        sest.add(new SimpleEntry("plaza", "" + plaza));
        return (westac.ejecutaProcesoComplejo(sest));
    }

    /**
     * Sends the peaje text with the id under "despacho" and returns the int from ejecutaProceso.
     */
    public int setPeaje(String id, String peaje){
        ServicioWeb wspeaje=new ServicioWeb(plazaid);
        String proceso="setPeaje";
        List<SimpleEntry> speaje=new ArrayList<SimpleEntry>();
        speaje.add(new SimpleEntry("proceso", proceso));
        speaje.add(new SimpleEntry("despacho", id));
        speaje.add(new SimpleEntry("peaje", peaje));
        speaje.add(new SimpleEntry("plaza", "" + plaza));
        return (wspeaje.ejecutaProceso(speaje));
    }

    /**
     * Same shape as setPeaje, with proceso "setEstac" and the value under "estac".
     */
    public int setEstac(String id, String estac){
        ServicioWeb wsestac=new ServicioWeb(plazaid);
        String proceso="setEstac";
        List<SimpleEntry> sestac=new ArrayList<SimpleEntry>();
        sestac.add(new SimpleEntry("proceso", proceso));
        sestac.add(new SimpleEntry("despacho", id));
        sestac.add(new SimpleEntry("estac", estac));
        sestac.add(new SimpleEntry("plaza", "" + plaza));
        return (wsestac.ejecutaProceso(sestac));
    }

    /**
     * Sends proceso "sucursales" with only plaza; the proceso is written inline rather than in a
     * variable.
     */
    public String sucursales(){
        ServicioWeb wss=new ServicioWeb(plazaid);
        List<SimpleEntry> s1=new ArrayList<SimpleEntry>();
        s1.add(new SimpleEntry("proceso","sucursales"));
        s1.add(new SimpleEntry("plaza", "" + plaza));
        return (wss.ejecutaProcesoComplejo(s1));
    }



    /**
     * cids holds the number of service ids as text: "0" for null, otherwise the array length. Both
     * branches send the same first six entries, and the non-null branch then appends one "id"+n
     * entry per element. For example, {"8","9"} gives cids "2", id0 = "8" and id1 = "9".
     */
    public int generaOrden(String unidad, String operador, String sucursal, String[] servicios){
        String cids="0";
        if(servicios != null){
            cids=""+servicios.length;
        }
        ServicioWeb wso=new ServicioWeb(plazaid);
        String proceso="generaOrden";
        // The null case needs its own branch because the loop below reads servicios.length. An
        // empty but non-null array takes the else branch and sends the same six entries as null
        // does.
        if(servicios==null){
            List<SimpleEntry> so1=new ArrayList<SimpleEntry>();
            so1.add(new SimpleEntry("proceso",proceso));
            so1.add(new SimpleEntry("unidad",unidad));
            so1.add(new SimpleEntry("operador",operador));
            so1.add(new SimpleEntry("cids",cids));
            so1.add(new SimpleEntry("sucursal",sucursal));
            so1.add(new SimpleEntry("plaza", "" + plaza));
            return(wso.ejecutaProceso(so1));
        } else{
            List<SimpleEntry> so1=new ArrayList<SimpleEntry>();
            so1.add(new SimpleEntry("proceso",proceso));
            so1.add(new SimpleEntry("unidad",unidad));
            so1.add(new SimpleEntry("operador",operador));
            so1.add(new SimpleEntry("cids",cids));
            so1.add(new SimpleEntry("sucursal",sucursal));
            so1.add(new SimpleEntry("plaza", "" + plaza));
            // sse only mirrors the entries added to so1; the list alone is passed to
            // ejecutaProceso.
            SimpleEntry [] sse=new SimpleEntry[servicios.length];
            for(int nss = 0; nss < servicios.length; nss++){
                sse[nss]=new SimpleEntry("id"+nss,servicios[nss]);
                so1.add(sse[nss]);
            }

            return(wso.ejecutaProceso(so1));
        }
    }

    /**
     * servicio is sent under "empresa" and hora under "horas"; the String reply is returned.
     */
    public String costoHora(String servicio, String hora){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="costoHora";
        List<SimpleEntry> s2=new ArrayList<SimpleEntry>();
        s2.add(new SimpleEntry("proceso",proceso));
        s2.add(new SimpleEntry("empresa",servicio));
        s2.add(new SimpleEntry("horas",hora));
        s2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(s2));
    }

    /**
     * Returns the reply as a String rather than an int, even though the proceso name reads as a
     * yes-or-no check; callers get the text as is.
     */
    public String puedeCerrarFotos(String servicio){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="puedeCerrarFotos";
        List<SimpleEntry> sp2=new ArrayList<SimpleEntry>();
        sp2.add(new SimpleEntry("proceso",proceso));
        sp2.add(new SimpleEntry("servicio",servicio));
        sp2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(sp2));
    }

    /**
     * costoServicio, kmServicio and tiempoServicio all send the servicio under "id" and return a
     * String; only the proceso text differs.
     */
    public String costoServicio(String servicio){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="costoServicio";
        List<SimpleEntry> sc2=new ArrayList<SimpleEntry>();
        sc2.add(new SimpleEntry("proceso",proceso));
        sc2.add(new SimpleEntry("id",servicio));
        sc2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(sc2));
    }

    /**
     * Same request as costoServicio with proceso "kmServicio".
     */
    public String kmServicio(String servicio){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="kmServicio";
        List<SimpleEntry> sk2=new ArrayList<SimpleEntry>();
        sk2.add(new SimpleEntry("proceso",proceso));
        sk2.add(new SimpleEntry("id",servicio));
        sk2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(sk2));
    }

    /**
     * Same request as costoServicio with proceso "tiempoServicio".
     */
    public String tiempoServicio(String servicio){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="tiempoServicio";
        List<SimpleEntry> sk2=new ArrayList<SimpleEntry>();
        sk2.add(new SimpleEntry("proceso",proceso));
        sk2.add(new SimpleEntry("id",servicio));
        sk2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(sk2));
    }

    /**
     * Sends orden under "orden"; serviciosOrden below uses the same key with another proceso.
     */
    public String datosOrden(String orden){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="datosOrden";
        List<SimpleEntry> sk2=new ArrayList<SimpleEntry>();
        sk2.add(new SimpleEntry("proceso",proceso));
        sk2.add(new SimpleEntry("orden",orden));
        sk2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(sk2));
    }

    /**
     * historico, obtenSoportes and obtenGeos each send operador then unidad. The proceso here is
     * "historial", not the method name.
     */
    public String historico(String operador, String unidad){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="historial";
        List<SimpleEntry> sk2=new ArrayList<SimpleEntry>();
        sk2.add(new SimpleEntry("proceso",proceso));
        sk2.add(new SimpleEntry("operador",operador));
        sk2.add(new SimpleEntry("unidad",unidad));
        sk2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(sk2));
    }

    /**
     * Same operador and unidad request as historico, with proceso "obtenSoportes".
     */
    public String obtenSoportes(String operador, String unidad){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="obtenSoportes";
        List<SimpleEntry> sk2=new ArrayList<SimpleEntry>();
        sk2.add(new SimpleEntry("proceso",proceso));
        sk2.add(new SimpleEntry("operador",operador));
        sk2.add(new SimpleEntry("unidad",unidad));
        sk2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(sk2));
    }

    /**
     * Same operador and unidad request, with proceso "obtenGeos".
     */
    public String obtenGeos(String operador, String unidad){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="obtenGeos";
        List<SimpleEntry> sk2=new ArrayList<SimpleEntry>();
        sk2.add(new SimpleEntry("proceso",proceso));
        sk2.add(new SimpleEntry("operador",operador));
        sk2.add(new SimpleEntry("unidad",unidad));
        sk2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(sk2));
    }

    /**
     * Companion of datosOrden using the same "orden" key.
     */
    public String serviciosOrden(String orden){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="serviciosOrden";
        List<SimpleEntry> sk2=new ArrayList<SimpleEntry>();
        sk2.add(new SimpleEntry("proceso",proceso));
        sk2.add(new SimpleEntry("orden",orden));
        sk2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(sk2));
    }

    /**
     * nc gives the row count as text, "0" for null. Each row needs six columns, sent as la, lo,
     * fe, ho, ds and es with the row index appended, so three rows add eighteen entries after
     * plaza.
     */
    public int sincroniza(String despacho,String[][] kronos){
        String cantidad="0";
        if(kronos != null){
            cantidad=""+kronos.length;
        }
        ServicioWeb si=new ServicioWeb(plazaid);
        List<SimpleEntry> kw2=new ArrayList<SimpleEntry>();
        kw2.add(new SimpleEntry("proceso","sincroniza"));
        kw2.add(new SimpleEntry("despacho", despacho));
        kw2.add(new SimpleEntry("nc", cantidad));
        kw2.add(new SimpleEntry("plaza", "" + plaza));

        // nothing to send counts as success
        int estatus=1;
        // Only a non-null array with at least one row reaches ejecutaProceso, whose int then
        // replaces the default. A zero-length array and a null one leave by the same path.
        if(kronos != null){
            for(int nk=0;nk < kronos.length; nk++){
                // A row shorter than six elements throws ArrayIndexOutOfBoundsException while the
                // list is still being built, so no request is made.
                kw2.add(new SimpleEntry("la"+nk,kronos[nk][0]));
                kw2.add(new SimpleEntry("lo"+nk,kronos[nk][1]));
                kw2.add(new SimpleEntry("fe"+nk,kronos[nk][2]));
                kw2.add(new SimpleEntry("ho"+nk,kronos[nk][3]));
                kw2.add(new SimpleEntry("ds"+nk,kronos[nk][4]));
                kw2.add(new SimpleEntry("es"+nk,kronos[nk][5]));
            }
            if (kronos.length > 0) {
                estatus = si.ejecutaProceso(kw2);
            }
        }
        return(estatus);
    }

    /**
     * Sends the address under "correo" beside the despacho and returns the int from
     * ejecutaProceso.
     */
    public int enviaCorreo(String despacho,String correo){
        ServicioWeb hc=new ServicioWeb(plazaid);
        String proceso="correo";
        List<SimpleEntry> ses=new ArrayList<SimpleEntry>();
        ses.add(new SimpleEntry("proceso", proceso));
        ses.add(new SimpleEntry("despacho", despacho));
        ses.add(new SimpleEntry("correo",correo));
        ses.add(new SimpleEntry("plaza", "" + plaza));
        return (hc.ejecutaProceso(ses));
    }

    /**
     * Here the despacho goes under "servicio", unlike the "despacho" key in enviaCorreo, and the
     * reply is a String.
     */
    public String correoCliente(String despacho){
        ServicioWeb hc=new ServicioWeb(plazaid);
        String proceso="correocliente";
        List<SimpleEntry> ses=new ArrayList<SimpleEntry>();
        ses.add(new SimpleEntry("proceso", proceso));
        ses.add(new SimpleEntry("servicio", despacho));
        ses.add(new SimpleEntry("plaza", "" + plaza));
        return (hc.ejecutaProcesoComplejo(ses));
    }


    /**
     * noeco is sent under "operador"; proceso "tienesitio" returns an int.
     */
    public int buscaSitio(String unidad,String noeco){
        ServicioWeb wsmiid=new ServicioWeb(plazaid);
        String proceso="tienesitio";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("operador",noeco));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }


    /**
     * Sends proceso text "abierto" with the unit. The method returns the raw int and attaches no
     * meaning to it.
     */
    public int tienePendientes(String unidad){
        ServicioWeb wsmiid=new ServicioWeb(plazaid);
        String proceso="abierto";
        List<SimpleEntry> sep=new ArrayList<SimpleEntry>();
        sep.add(new SimpleEntry("proceso", proceso));
        sep.add(new SimpleEntry("unidad", unidad));
        sep.add(new SimpleEntry("plaza", "" + plaza));
        return(wsmiid.ejecutaProceso(sep));
    }



    /**
     * Sends the servicio under "servicio" with proceso "configuraciondsem" and returns the reply
     * text.
     */
    public String configServEm(String servicio){
        ServicioWeb wsse=new ServicioWeb(plazaid);
        String proceso="configuraciondsem";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("servicio",servicio));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return (wsse.ejecutaProcesoComplejo(se));
    }


    /**
     * Returns an int for proceso "obtenfp", with the despacho sent under "servicio".
     */
    public int formaPago(String despacho)
    {
        ServicioWeb fp=new ServicioWeb(plazaid);
        String proceso="obtenfp";
        List<SimpleEntry>sim=new ArrayList<SimpleEntry>();
        sim.add(new SimpleEntry("proceso",proceso));
        sim.add(new SimpleEntry("servicio",despacho));
        sim.add(new SimpleEntry("plaza", "" + plaza));
        return(fp.ejecutaProceso(sim));
    }

    /**
     * region is sent under "campo" and noescala under "nescala", after the despacho under
     * "servicio".
     */
    public int marcaServicio(String despacho,String region, String noescala)
    {
        ServicioWeb ms=new ServicioWeb(plazaid);
        String proceso="marcaServicio";
        List<SimpleEntry> sms=new ArrayList<SimpleEntry>();
        sms.add(new SimpleEntry("proceso",proceso));
        sms.add(new SimpleEntry("servicio", despacho));
        sms.add(new SimpleEntry("campo",region));
        sms.add(new SimpleEntry("nescala",noescala));
        sms.add(new SimpleEntry("plaza", "" + plaza));
        return(ms.ejecutaProceso(sms));
    }

    /**
     * Same three-key shape as marcaServicio: idsub goes under "colonia" and noescala under
     * "nescala".
     */
    public int capturaColonia(String despacho,String idsub, String noescala)
    {
        ServicioWeb cc=new ServicioWeb(plazaid);
        String proceso="capturaColonia";
        List<SimpleEntry> scc=new ArrayList<SimpleEntry>();
        scc.add(new SimpleEntry("proceso", proceso));
        scc.add(new SimpleEntry("servicio", despacho));
        scc.add(new SimpleEntry("colonia", idsub));
        scc.add(new SimpleEntry("nescala", noescala));
        scc.add(new SimpleEntry("plaza", "" + plaza));
        return(cc.ejecutaProceso(scc));
    }

    /**
     * The iddir argument is sent under "comentario"; the shape matches capturaColonia.
     */
    public int comentaEscala(String despacho,String iddir, String noescala)
    {
        ServicioWeb cc=new ServicioWeb(plazaid);
        String proceso="comentaEscala";
        List<SimpleEntry> scc=new ArrayList<SimpleEntry>();
        scc.add(new SimpleEntry("proceso", proceso));
        scc.add(new SimpleEntry("servicio", despacho));
        scc.add(new SimpleEntry("comentario", iddir));
        scc.add(new SimpleEntry("nescala", noescala));
        scc.add(new SimpleEntry("plaza", "" + plaza));
        return(cc.ejecutaProceso(scc));
    }


    /**
     * iddl goes under "delegacion". As in capturaColonia, the stop number is sent as text under
     * "nescala".
     */
    public int capturaDelegacion(String despacho,String iddl, String noescala)
    {
        ServicioWeb cd=new ServicioWeb(plazaid);
        String proceso="capturaDelegacion";
        List<SimpleEntry> scd=new ArrayList<SimpleEntry>();
        scd.add(new SimpleEntry("proceso", proceso));
        scd.add(new SimpleEntry("servicio", despacho));
        scd.add(new SimpleEntry("delegacion", iddl));
        scd.add(new SimpleEntry("nescala", noescala));
        scd.add(new SimpleEntry("plaza", "" + plaza));
        return(cd.ejecutaProceso(scd));
    }



    /**
     * Sends d under "servicio" and returns the int for proceso "cuantosKronosCK"; resetKronosCK
     * uses the same shape.
     */
    public int cuantosKronosCK(String d)
    {
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="cuantosKronosCK";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso", proceso));
        sck.add(new SimpleEntry("servicio", d));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }


    /**
     * tieneFoto, requiereFoto and fotosModPendientes send the int tipo as text under "cual", so
     * tipo 1 becomes "1"; only proceso differs.
     */
    public int tieneFoto(String despacho,int tipo)
    {
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="tieneFoto";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso", proceso));
        sck.add(new SimpleEntry("servicio", despacho));
        sck.add(new SimpleEntry("cual", "" + tipo));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }

    /**
     * Same request as tieneFoto with proceso "requiereFoto"; requiereFotoSoporte adds one flag to
     * this exact list.
     */
    public int requiereFoto(String despacho,int tipo)
    {
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="requiereFoto";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso", proceso));
        sck.add(new SimpleEntry("servicio",despacho));
        sck.add(new SimpleEntry("cual", "" + tipo));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }


    /**
     * Same servicio and "cual" entries, with proceso "fotosModPendientes".
     */
    public int fotosModPendientes(String despacho,int tipo)
    {
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="fotosModPendientes";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso", proceso));
        sck.add(new SimpleEntry("servicio",despacho));
        sck.add(new SimpleEntry("cual", "" + tipo));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }


    /**
     * Identical to requiereFoto except for "novalidafile" = "1" before plaza; that extra entry is
     * the only difference between the two requests.
     */
    public int requiereFotoSoporte(String despacho,int tipo)
    {
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="requiereFoto";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso", proceso));
        sck.add(new SimpleEntry("servicio",despacho));
        sck.add(new SimpleEntry("cual", "" + tipo));
        sck.add(new SimpleEntry("novalidafile", "1"));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }

    /**
     * Sends only the servicio and plaza, with proceso "testAforoGenerico".
     */
    public int testAforoGenerico(String despacho){
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="testAforoGenerico";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso", proceso));
        sck.add(new SimpleEntry("servicio",despacho));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }

    /**
     * Same one-key shape as testAforoGenerico, with proceso "cambiaBotonGenerico".
     */
    public int cambiaBotonGenerico(String despacho){
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="cambiaBotonGenerico";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso", proceso));
        sck.add(new SimpleEntry("servicio",despacho));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }


    /**
     * Same shape as cuantosKronosCK, with proceso "resetKronosCK".
     */
    public int resetKronosCK(String d)
    {
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="resetKronosCK";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso", proceso));
        sck.add(new SimpleEntry("servicio", d));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }




    /**
     * Sends the servicio under "servicio" and returns the int for proceso "cierraRuta".
     */
    public int cierraRuta(String servicio)
    {
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="cierraRuta";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso",proceso ));
        sck.add(new SimpleEntry("servicio",servicio));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }



    /**
     * Same one-key shape as cierraRuta, with proceso "iniciaServicio".
     */
    public int iniciaServicio(String servicio)
    {
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="iniciaServicio";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso",proceso ));
        sck.add(new SimpleEntry("servicio",servicio));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }



    /**
     * The operador value is sent under "unidad" with proceso "quiereAbusar". intentoAbusar instead
     * uses proceso "abuso" and sends three values.
     */
    public int intentaAbusar(String operador)
    {
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="quiereAbusar";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso",proceso ));
        sck.add(new SimpleEntry("unidad",operador));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }

    /**
     * Sends membresia and placa in that order, then plaza, and returns the int from
     * ejecutaProceso.
     */
    public int validaMembresia(String lamembresia, String laplaca)
    {
        ServicioWeb mem=new ServicioWeb(plazaid);
        String proceso="validaMembresia";
        List<SimpleEntry> sse=new ArrayList<SimpleEntry>();
        sse.add(new SimpleEntry("proceso",proceso ));
        sse.add(new SimpleEntry("membresia",lamembresia));
        sse.add(new SimpleEntry("placa",laplaca));
        sse.add(new SimpleEntry("plaza", "" + plaza));
        return (mem.ejecutaProceso(sse));
    }

    /**
     * The returned int is not stored and plaza stays as set by the constructor, so working with a
     * different plaza means building a new MainCore with that number.
     */
    public int getPlazaMem(String lamembresia)
    {
        ServicioWeb mem=new ServicioWeb(plazaid);
        String proceso="getPlazaMem";
        List<SimpleEntry> sse=new ArrayList<SimpleEntry>();
        sse.add(new SimpleEntry("proceso",proceso ));
        sse.add(new SimpleEntry("membresia",lamembresia));
        sse.add(new SimpleEntry("plaza", "" + plaza));
        return (mem.ejecutaProceso(sse));
    }


    /**
     * The operador value travels under "unidad", as in intentaAbusar.
     */
    public int cambiaPantalla(String operador)
    {
        ServicioWeb ckn=new ServicioWeb(plazaid);
        String proceso="cambiaPantalla";
        List<SimpleEntry> sck=new ArrayList<SimpleEntry>();
        sck.add(new SimpleEntry("proceso",proceso ));
        sck.add(new SimpleEntry("unidad",operador));
        sck.add(new SimpleEntry("plaza", "" + plaza));
        return (ckn.ejecutaProceso(sck));
    }


    /**
     * The ticket is sent under "despacho" with proceso "datosPortal".
     */
    public String obtenDatosPortal(String ticket)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="datosPortal";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",ticket));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }


    /**
     * operador goes under "despacho"; setlv10 sends the same key plus an "id".
     */
    public String obtenDatosLv10(String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="obtenDatosLv10";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",operador));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }

    /**
     * Returns the String reply rather than an int status; id is sent after despacho.
     */
    public String setlv10(String operador,String id)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="setlv10";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso",proceso));
        se.add(new SimpleEntry("despacho",operador));
        se.add(new SimpleEntry("id", id));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }

    /**
     * Sends proceso "clientesPortal" with the operador under "despacho".
     */
    public String obtenClientesPortal(String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="clientesPortal";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",operador));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }


    /**
     * Same proceso as getTicket, but the value goes under "despacho" and no "g" entry is sent.
     */
    public String dameTicket(String lv10)
    {
        ServicioWeb wraTicket=new ServicioWeb(plazaid);
        String proceso="obtenTicket";
        List<SimpleEntry> setk=new ArrayList<SimpleEntry>();
        setk.add(new SimpleEntry("proceso",proceso));
        setk.add(new SimpleEntry("despacho",lv10));
        setk.add(new SimpleEntry("plaza", "" + plaza));
        return(wraTicket.ejecutaProcesoComplejo(setk));
    }



    /**
     * Sends servicio under "despacho" and returns the reply text for proceso "getMontoEfectivo".
     */
    public String getMontoEfectivo(String servicio)
    {
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="getMontoEfectivo";
        List<SimpleEntry> sk2=new ArrayList<SimpleEntry>();
        sk2.add(new SimpleEntry("proceso",proceso));
        sk2.add(new SimpleEntry("despacho",servicio));
        sk2.add(new SimpleEntry("plaza", "" + plaza));
        return(ws.ejecutaProcesoComplejo(sk2));
    }




    /**
     * The despacho is sent under "id", as in confirmaFin, and response goes under a key of its
     * own. The proceso differs from the one confirmaFin sends, so the two calls are separate
     * operations.
     */
    public int confimaClaveAmex(String despacho,String response)
    {
        ServicioWeb ks=new ServicioWeb(plazaid);
        String proceso="confirmaFinAmex";
        List<SimpleEntry> sk=new ArrayList<SimpleEntry>();
        sk.add(new SimpleEntry("proceso",proceso));
        sk.add(new SimpleEntry("id",despacho));
        sk.add(new SimpleEntry("amex",response));
        sk.add(new SimpleEntry("plaza", "" + plaza));
        return(ks.ejecutaProceso(sk));
    }


    /**
     * Sends proceso "datosBancarios" with operador under "despacho"; the reply is returned as
     * text.
     */
    public String informacionBancaria(String operador)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="datosBancarios";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",operador));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }


    /**
     * cantidad is sent as the caller's text after the despacho, and the String reply is returned
     * unparsed.
     */
    public String intentaPagarTarjeta(String operador,String cantidad)
    {
        ServicioWeb wra=new ServicioWeb(plazaid);
        String proceso="intentaPagarTarjeta";
        List<SimpleEntry> se=new ArrayList<SimpleEntry>();
        se.add(new SimpleEntry("proceso", proceso));
        se.add(new SimpleEntry("despacho",operador));
        se.add(new SimpleEntry("cantidad",cantidad));
        se.add(new SimpleEntry("plaza", "" + plaza));
        return wra.ejecutaProcesoComplejo(se);
    }


    /**
     * noFormaPago goes under "fp" beside the despacho; the int from ejecutaProceso is returned.
     */
    public int cambiaFormaPago(String despacho,String noFormaPago)
    {
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="cambiaFP";
        List<SimpleEntry> swspre=new ArrayList<SimpleEntry>();
        swspre.add(new SimpleEntry("proceso", proceso));
        swspre.add(new SimpleEntry("despacho", despacho));
        swspre.add(new SimpleEntry("fp",noFormaPago));
        swspre.add(new SimpleEntry("plaza", "" + plaza));
        return (ws.ejecutaProceso(swspre));
    }


    /**
     * Sends usuario, then password under "pass", then plaza; the password is placed in the request
     * as given.
     */
    public String inicioSesion(String usuario, String password)
    {

        ServicioWeb wsis=new ServicioWeb(plazaid);
        String proceso="iniciaSesion";
        List<SimpleEntry> sis=new ArrayList<SimpleEntry>();
        sis.add(new SimpleEntry("proceso", proceso));
        sis.add(new SimpleEntry("usuario",usuario));
        sis.add(new SimpleEntry("pass", password));
        sis.add(new SimpleEntry("plaza", "" + plaza));
        return(wsis.ejecutaProcesoComplejo(sis));
    }


    /**
     * Extends the two-argument login with tuni, id under "unidad" and device under "bitacora", all
     * before plaza. Both overloads use proceso "iniciaSesion".
     */
    public String inicioSesion(String usuario, String password, String tuni, String id, String device)
    {
        ServicioWeb wsis=new ServicioWeb(plazaid);
        String proceso="iniciaSesion";
        List<SimpleEntry> sis=new ArrayList<SimpleEntry>();
        sis.add(new SimpleEntry("proceso", proceso));
        sis.add(new SimpleEntry("usuario",usuario));
        sis.add(new SimpleEntry("pass", password));
        sis.add(new SimpleEntry("tuni", tuni));
        sis.add(new SimpleEntry("unidad", id));
        sis.add(new SimpleEntry("bitacora", device));
        sis.add(new SimpleEntry("plaza", "" + plaza));
        return(wsis.ejecutaProcesoComplejo(sis));
    }


    /**
     * Sends both names with proceso "idsubicacion"; idcolonia and iddelegacion below each send one
     * of them.
     */
    public String idsub(String colonia, String delegacion)
    {


        ServicioWeb wsids=new ServicioWeb(plazaid);
        String proceso="idsubicacion";
        List<SimpleEntry> ids=new ArrayList<SimpleEntry>();
        ids.add(new SimpleEntry("proceso", proceso));
        ids.add(new SimpleEntry("colonia",colonia));
        ids.add(new SimpleEntry("delegacion", delegacion));
        ids.add(new SimpleEntry("plaza", "" + plaza));
        return(wsids.ejecutaProcesoComplejo(ids));
    }


    /**
     * Single-name lookup with proceso "idcolonia".
     */
    public String idcolonia(String colonia)
    {


        ServicioWeb wsidc=new ServicioWeb(plazaid);
        String proceso="idcolonia";
        List<SimpleEntry> ids=new ArrayList<SimpleEntry>();
        ids.add(new SimpleEntry("proceso",proceso));
        ids.add(new SimpleEntry("colonia",colonia));
        ids.add(new SimpleEntry("plaza", "" + plaza));
        return(wsidc.ejecutaProcesoComplejo(ids));
    }


    /**
     * Single-name lookup with proceso "iddelegacion".
     */
    public String iddelegacion(String delegacion)
    {
        ServicioWeb wsidd=new ServicioWeb(plazaid);
        String proceso="iddelegacion";
        List<SimpleEntry> ids=new ArrayList<SimpleEntry>();
        ids.add(new SimpleEntry("proceso",proceso));
        ids.add(new SimpleEntry("delegacion",delegacion));
        ids.add(new SimpleEntry("plaza", "" + plaza));
        return(wsidd.ejecutaProcesoComplejo(ids));
    }

    /**
     * Sends operador under "operador" and returns the text reply.
     */
    public String datosPerfilOperador(String operador)
    {
        ServicioWeb wspo=new ServicioWeb(plazaid);
        String proceso="datosPerfilOperador";
        List<SimpleEntry> spo=new ArrayList<SimpleEntry>();
        spo.add(new SimpleEntry("proceso",proceso));
        spo.add(new SimpleEntry("operador",operador));
        spo.add(new SimpleEntry("plaza", "" + plaza));
        return(wspo.ejecutaProcesoComplejo(spo));
    }

    /**
     * Sends only proceso and plaza, so the request is identical on every call for one instance.
     */
    public String formasPago()
    {
        ServicioWeb wsfp=new ServicioWeb(plazaid);
        String proceso="formasPago";
        List<SimpleEntry> sfp=new ArrayList<SimpleEntry>();
        sfp.add(new SimpleEntry("proceso",proceso));
        sfp.add(new SimpleEntry("plaza", "" + plaza));
        return(wsfp.ejecutaProcesoComplejo(sfp));
    }

    /**
     * Both the proceso and the key are "rutaid", and rep is the value.
     */
    public String rutaconfirmada(String rep)
    {
        ServicioWeb wsrtk1=new ServicioWeb(plazaid);
        String proceso="rutaid";
        List<SimpleEntry> srtk=new ArrayList<SimpleEntry>();
        srtk.add(new SimpleEntry("proceso",proceso));
        srtk.add(new SimpleEntry("rutaid",rep));
        srtk.add(new SimpleEntry("plaza", "" + plaza));
        return(wsrtk1.ejecutaProcesoComplejo(srtk));
    }



    /**
     * datossrv and ttransds send the servicio under "despacho" and differ only in proceso.
     */
    public String datossrv(String servicio)
    {
        ServicioWeb wsdr=new ServicioWeb(plazaid);
        String proceso="datossrv";
        List<SimpleEntry> sds=new ArrayList<SimpleEntry>();
        sds.add(new SimpleEntry("proceso",proceso));
        sds.add(new SimpleEntry("despacho",servicio));
        sds.add(new SimpleEntry("plaza", "" + plaza));
        return(wsdr.ejecutaProcesoComplejo(sds));
    }



    /**
     * Same request as datossrv apart from proceso "ttransds".
     */
    public String ttransds(String servicio)
    {
        ServicioWeb wsdr=new ServicioWeb(plazaid);
        String proceso="ttransds";
        List<SimpleEntry> sds=new ArrayList<SimpleEntry>();
        sds.add(new SimpleEntry("proceso",proceso));
        sds.add(new SimpleEntry("despacho",servicio));
        sds.add(new SimpleEntry("plaza", "" + plaza));
        return(wsdr.ejecutaProcesoComplejo(sds));
    }



    /**
     * estatus is sent under "acepto" after the despacho; the reply is a String.
     */
    public String reprogramado(String servicio, String estatus)
    {
        ServicioWeb wsdr=new ServicioWeb(plazaid);
        String proceso="reprogramado";
        List<SimpleEntry> sds=new ArrayList<SimpleEntry>();
        sds.add(new SimpleEntry("proceso",proceso));
        sds.add(new SimpleEntry("despacho",servicio));
        sds.add(new SimpleEntry("acepto",estatus));
        sds.add(new SimpleEntry("plaza", "" + plaza));
        return(wsdr.ejecutaProcesoComplejo(sds));
    }


    /**
     * respuesta is sent under "resultado" and incidencia under "incidencia", after the despacho.
     */
    public int guardaIncidencia(String despacho,String incidencia, String respuesta)
    {
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="guardaIncidencia";
        List<SimpleEntry> swspre=new ArrayList<SimpleEntry>();
        swspre.add(new SimpleEntry("proceso", proceso));
        swspre.add(new SimpleEntry("despacho", despacho));
        swspre.add(new SimpleEntry("incidencia",incidencia));
        swspre.add(new SimpleEntry("resultado",respuesta));
        swspre.add(new SimpleEntry("plaza", "" + plaza));
        return (ws.ejecutaProceso(swspre));
    }


    /**
     * Sends the despacho under "servicio" and returns an int.
     */
    public int facturaServicio(String despacho){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="facturaServicio";
        List<SimpleEntry> swspre=new ArrayList<SimpleEntry>();
        swspre.add(new SimpleEntry("proceso", proceso));
        swspre.add(new SimpleEntry("servicio", despacho));
        swspre.add(new SimpleEntry("plaza", "" + plaza));
        return (ws.ejecutaProceso(swspre));
    }

    /**
     * Without an argument the proceso is "udis"; the overload taking empleado switches to "udisE"
     * and adds that value.
     */
    public String unidadesDisponibles(){
        ServicioWeb wsme=new ServicioWeb(plazaid);
        String proceso="udis";
        List<SimpleEntry> ses=new ArrayList<SimpleEntry>();
        ses.add(new SimpleEntry("proceso", proceso));
        ses.add(new SimpleEntry("plaza", "" + plaza));
        return(wsme.ejecutaProcesoComplejo(ses));
    }



    /**
     * servicio goes under "ds" and fallo under "fallo".
     */
    public String loadFPS(String servicio, String fallo){
        ServicioWeb wsme=new ServicioWeb(plazaid);
        String proceso="loadFPS";
        List<SimpleEntry> ses=new ArrayList<SimpleEntry>();
        ses.add(new SimpleEntry("proceso", proceso));
        ses.add(new SimpleEntry("ds", servicio));
        ses.add(new SimpleEntry("fallo", fallo));
        ses.add(new SimpleEntry("plaza", "" + plaza));
        return(wsme.ejecutaProcesoComplejo(ses));
    }



    /**
     * Sends operador then unidad, the same shape pendientesSincronizar uses with another proceso.
     */
    public String pendientesAMEX(String operador, String unidad){
        ServicioWeb wsamex=new ServicioWeb(plazaid);
        String proceso="pendientesAMEX";
        List<SimpleEntry> swa1=new ArrayList<SimpleEntry>();
        swa1.add(new SimpleEntry("proceso",proceso));
        swa1.add(new SimpleEntry("operador",operador));
        swa1.add(new SimpleEntry("unidad",unidad));
        swa1.add(new SimpleEntry("plaza", "" + plaza));
        return(wsamex.ejecutaProcesoComplejo(swa1));
    }




    /**
     * The despacho is sent under "despacho", and the int result is returned.
     */
    public int servicioPendiente(String despacho){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="servicioPendiente";
        List<SimpleEntry> swspre=new ArrayList<SimpleEntry>();
        swspre.add(new SimpleEntry("proceso", proceso));
        swspre.add(new SimpleEntry("despacho", despacho));
        swspre.add(new SimpleEntry("plaza", "" + plaza));
        return (ws.ejecutaProceso(swspre));
    }



    /**
     * Sends proceso "pendientessincronizar" with operador then unidad; notificaSincronizacion
     * below sends a despacho with an estatus.
     */
    public String pendientesSincronizar(String operador, String unidad){
        ServicioWeb wsamex=new ServicioWeb(plazaid);
        String proceso="pendientessincronizar";
        List<SimpleEntry> swa1=new ArrayList<SimpleEntry>();
        swa1.add(new SimpleEntry("proceso",proceso));
        swa1.add(new SimpleEntry("operador",operador));
        swa1.add(new SimpleEntry("unidad",unidad));
        swa1.add(new SimpleEntry("plaza", "" + plaza));
        return(wsamex.ejecutaProcesoComplejo(swa1));
    }




    /**
     * estatus is passed as text after the despacho, and the int result is returned unread.
     */
    public int notificaSincronizacion(String despacho,String estatus){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="notificaSincronizacion";
        List<SimpleEntry> swspre=new ArrayList<SimpleEntry>();
        swspre.add(new SimpleEntry("proceso", proceso));
        swspre.add(new SimpleEntry("despacho", despacho));
        swspre.add(new SimpleEntry("estatus", estatus));
        swspre.add(new SimpleEntry("plaza", "" + plaza));
        return (ws.ejecutaProceso(swspre));
    }



    /**
     * cierraSinCliente and cierraCancela send the same despacho-only list and return the String
     * reply; cancelarServicio below returns an int instead.
     */
    public String cierraSinCliente(String servicio){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="cierraSinCliente";
        List<SimpleEntry> swspre=new ArrayList<SimpleEntry>();
        swspre.add(new SimpleEntry("proceso", proceso));
        swspre.add(new SimpleEntry("despacho", servicio));
        swspre.add(new SimpleEntry("plaza", "" + plaza));
        return (ws.ejecutaProcesoComplejo(swspre));
    }




    /**
     * Same request as cierraSinCliente apart from proceso.
     */
    public String cierraCancela(String servicio){
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="cierraCancela";
        List<SimpleEntry> swspre=new ArrayList<SimpleEntry>();
        swspre.add(new SimpleEntry("proceso", proceso));
        swspre.add(new SimpleEntry("despacho", servicio));
        swspre.add(new SimpleEntry("plaza", "" + plaza));
        return (ws.ejecutaProcesoComplejo(swspre));
    }

    /**
     * Sends servicio under "servicio" and causa under "causa", with proceso "cancela".
     */
    public int cancelarServicio(String servicio, String causa)
    {
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="cancela";
        List<SimpleEntry> swspre=new ArrayList<SimpleEntry>();
        swspre.add(new SimpleEntry("proceso", proceso));
        swspre.add(new SimpleEntry("servicio", servicio));
        swspre.add(new SimpleEntry("causa", causa));
        swspre.add(new SimpleEntry("plaza", "" + plaza));
        return (ws.ejecutaProceso(swspre));
    }


    /**
     * Sends coordinates under "lat" and "lon" without a unit or service, so only position and
     * plaza appear in the request.
     */
    public int geoUbicacion(String lat, String lon)
    {
        ServicioWeb ws=new ServicioWeb(plazaid);
        String proceso="geoUbicacion";
        List<SimpleEntry> swspre=new ArrayList<SimpleEntry>();
        swspre.add(new SimpleEntry("proceso", proceso));
        swspre.add(new SimpleEntry("lat", lat));
        swspre.add(new SimpleEntry("lon", lon));
        swspre.add(new SimpleEntry("plaza", "" + plaza));
        return (ws.ejecutaProceso(swspre));
    }



    /**
     * Sends proceso "version" and plaza only; the reply text is returned as is.
     */
    public String versionactual(){
        ServicioWeb wm=new ServicioWeb(plazaid);
        String proceso="version";
        List<SimpleEntry> sm=new ArrayList<SimpleEntry>();
        sm.add(new SimpleEntry("proceso", proceso));
        sm.add(new SimpleEntry("plaza", "" + plaza));
        return(wm.ejecutaProcesoComplejo(sm));
    }

    /**
     * Sends the caller's consultar under "plaza" instead of this object's plaza, so an object for
     * plaza 1 passes 3 to send "3". The ServicioWeb is still built with plazaid.
     */
    public String configuracionPlaza(int consultar){
        ServicioWeb wp=new ServicioWeb(plazaid);
        String proceso="configuracionPlaza";
        List<SimpleEntry> sp=new ArrayList<SimpleEntry>();
        sp.add(new SimpleEntry("proceso", proceso));
        sp.add(new SimpleEntry("plaza",consultar+""));
        return(wp.ejecutaProcesoComplejo(sp));
    }


    /**
     * Adds empleado and switches proceso to "udisE"; otherwise it matches the no-argument
     * overload.
     */
    public String unidadesDisponibles(String empleado){
        ServicioWeb wsme=new ServicioWeb(plazaid);
        String proceso="udisE";
        List<SimpleEntry> ses=new ArrayList<SimpleEntry>();
        ses.add(new SimpleEntry("proceso", proceso));
        ses.add(new SimpleEntry("empleado",empleado));
        ses.add(new SimpleEntry("plaza", "" + plaza));
        return(wsme.ejecutaProcesoComplejo(ses));
    }

    /**
     * Sends only proceso and this object's plaza; unaplaza below adds a second plaza number.
     */
    public String plazas(){
        ServicioWeb wm=new ServicioWeb(plazaid);
        String proceso="plazas";
        List<SimpleEntry> sm=new ArrayList<SimpleEntry>();
        sm.add(new SimpleEntry("proceso", proceso));
        sm.add(new SimpleEntry("plaza", "" + plaza));
        return(wm.ejecutaProcesoComplejo(sm));
    }


    /**
     * Sends this object's plaza under "plaza" and consultar under "plazaid", so the two numbers
     * can differ, for example plaza "1" and plazaid "4".
     */
    public String unaplaza(int consultar){
        ServicioWeb wp=new ServicioWeb(plazaid);
        String proceso="unaplaza";
        List<SimpleEntry> sp=new ArrayList<SimpleEntry>();
        sp.add(new SimpleEntry("proceso", proceso));
        sp.add(new SimpleEntry("plaza", "" + plaza));
        sp.add(new SimpleEntry("plazaid",consultar+""));
        return(wp.ejecutaProcesoComplejo(sp));
    }

    /**
     * No "plaza" entry is sent, only proceso and folio. folio + "" turns a null folio into the
     * text "null".
     */
    public String validafolio(String folio){
        ServicioWeb wp=new ServicioWeb(plazaid);
        String proceso="validafolio";
        List<SimpleEntry> sp=new ArrayList<SimpleEntry>();
        sp.add(new SimpleEntry("proceso", proceso));
        sp.add(new SimpleEntry("folio",folio+""));
        return(wp.ejecutaProcesoComplejo(sp));
    }


    /**
     * consultar is sent under "plaza" in place of this object's plaza, as in configuracionPlaza; a
     * null consultar becomes "null".
     */
    public String nextCod(String consultar){
        ServicioWeb wp=new ServicioWeb(plazaid);
        String proceso="nextCod";
        List<SimpleEntry> sp=new ArrayList<SimpleEntry>();
        sp.add(new SimpleEntry("proceso", proceso));
        sp.add(new SimpleEntry("plaza",consultar+""));
        return(wp.ejecutaProcesoComplejo(sp));
    }


    /**
     * Same shape as nextCod, with proceso "nextCodRecomendado"; consultar again replaces this
     * object's plaza.
     */
    public String nextCodRecomendado(String consultar){
        ServicioWeb wp=new ServicioWeb(plazaid);
        String proceso="nextCodRecomendado";
        List<SimpleEntry> sp=new ArrayList<SimpleEntry>();
        sp.add(new SimpleEntry("proceso", proceso));
        sp.add(new SimpleEntry("plaza",consultar+""));
        return(wp.ejecutaProcesoComplejo(sp));
    }


    /**
     * consultar goes under "id", and no "plaza" entry is sent.
     */
    public String getCod(String consultar){
        ServicioWeb wp=new ServicioWeb(plazaid);
        String proceso="getCod";
        List<SimpleEntry> sp=new ArrayList<SimpleEntry>();
        sp.add(new SimpleEntry("proceso", proceso));
        sp.add(new SimpleEntry("id",consultar+""));
        return(wp.ejecutaProcesoComplejo(sp));
    }

    /**
     * plaza + "" gives the same text as the "" + plaza used elsewhere, so this request carries
     * this object's plaza.
     */
    public String codpromo(){
        ServicioWeb wp=new ServicioWeb(plazaid);
        String proceso="codpromo";
        List<SimpleEntry> sp=new ArrayList<SimpleEntry>();
        sp.add(new SimpleEntry("proceso", proceso));
        sp.add(new SimpleEntry("plaza",plaza+""));
        return(wp.ejecutaProcesoComplejo(sp));
    }


    /**
     * Sends the unit under "unidad" with proceso "liberaElectrica" and returns the int.
     */
    public int liberaElectrica(String unidad)
    {
        ServicioWeb wsc=new ServicioWeb(plazaid);
        String proceso="liberaElectrica";
        List<SimpleEntry> ccc=new ArrayList<SimpleEntry>();
        ccc.add(new SimpleEntry("proceso", proceso));
        ccc.add(new SimpleEntry("unidad", unidad));
        ccc.add(new SimpleEntry("plaza", "" + plaza));
        return (wsc.ejecutaProceso(ccc));
    }


    /**
     * ds is sent under "servicio" and calificacion as given; the int result is returned.
     */
    public int calificacliente(String ds, String calificacion)
    {
        ServicioWeb wsc=new ServicioWeb(plazaid);
        String proceso="calificacliente";
        List<SimpleEntry> ccc=new ArrayList<SimpleEntry>();
        ccc.add(new SimpleEntry("proceso", proceso));
        ccc.add(new SimpleEntry("servicio", ds));
        ccc.add(new SimpleEntry("calificacion", calificacion));
        ccc.add(new SimpleEntry("plaza", plaza+""));
        return (wsc.ejecutaProceso(ccc));
    }

    /**
     * Sends only proceso and servicio, with no "plaza" entry, though the ServicioWeb still
     * receives plazaid.
     */
    public String buscaAudioMensajes(String ds)
    {
        ServicioWeb wsb=new ServicioWeb(plazaid);
        String proceso="buscaAudioMensajes";
        List<SimpleEntry> sbpre=new ArrayList<SimpleEntry>();
        sbpre.add(new SimpleEntry("proceso", proceso));
        sbpre.add(new SimpleEntry("servicio", ds));
        return wsb.ejecutaProcesoComplejo(sbpre);
    }


    /**
     * Like buscaAudioMensajes, it sends no "plaza" entry, just proceso and usuario, and returns
     * the String reply.
     */
    public String guardaTerminos(String usr)
    {
        ServicioWeb wsb=new ServicioWeb(plazaid);
        String proceso="guardaTerminos";
        List<SimpleEntry> sbpre=new ArrayList<SimpleEntry>();
        sbpre.add(new SimpleEntry("proceso", proceso));
        sbpre.add(new SimpleEntry("usuario", usr));
        return wsb.ejecutaProcesoComplejo(sbpre);
    }




    /**
     * Lookup counterpart of guardaTerminos with the same two entries, but it returns the int from
     * ejecutaProceso rather than a String.
     */
    public int buscaTerminos(String usuario)
    {
        ServicioWeb ba=new ServicioWeb(plazaid);
        String proceso="buscaTerminos";
        List<SimpleEntry> bba=new ArrayList<SimpleEntry>();
        bba.add(new SimpleEntry("proceso", proceso));
        bba.add(new SimpleEntry("usuario", usuario));
        return(ba.ejecutaProceso(bba));
    }

}
