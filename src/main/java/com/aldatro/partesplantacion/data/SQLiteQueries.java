/*
 * Holds SQLite statement templates whose @name@ tokens are replaced with literal values before
 * execution, grouped into plantation parts and the polygons drawn on their plans. Each lookup list
 * adds a row with id 0 and label '(...)', and the list is sorted by label. The parts list compares
 * strftime('%Y-%m-%d') text against @fechaDesde@ and @fechaHasta@, so both bounds must be
 * 'YYYY-MM-DD' strings, and both are inclusive. Polygons are stored in three tables: a polygon row
 * per shape, ordered X/Y coordinates, and raw XY text. The coordinate deletes find polygons
 * through their part id.
 */
package com.aldatro.partesplantacion.data;

public class SQLiteQueries {
    /*
     * Parte Plantacion
     */

    public static final String SelectPartesPlantacion =
            "SELECT\t\tPP.Id, " +
                    "\t\t\tPP.Fecha, " +
                    "\t\t\tPP.IdFinca, " +
                    "\t\t\tF.Descripcion NombreFinca, " +
                    "\t\t\tCOALESCE(PP.IdParcela, 0) IdParcela, " +
                    "\t\t\tCOALESCE(PA.Descripcion, '') NombreParcela, " +
                    "\t\t\tPP.IdCultivo, " +
                    "\t\t\tCU.Nombre NombreCultivo, " +
                    "\t\t\tPP.IdVariedad, " +
                    "\t\t\tVA.Nombre NombreVariedad, " +
                    "\t\t\tCOALESCE(PP.NumPlantas, 0) NumPlantas, " +
                    "\t\t\tCOALESCE(PP.Superficie, 0) Superficie, " +
                    "\t\t\tCOALESCE(PP.NumRios, 0) NumRios, " +
                    "\t\t\tCOALESCE(PP.Validado, 0) Validado, " +
                    "\t\t\tCOALESCE(PP.IdSemillero, 0) IdSemillero, " +
                    "\t\t\tCOALESCE(SV.Codigo || ' - ' || SV.Descripcion, '') NombreSemillero, " +
                    "\t\t\tCOALESCE(PP.AlbaranSemillero, '') AlbaranSemillero " +
                    "FROM\t\tPartesPlantacion PP " +
                    "\t\t\tJOIN FincasDetalles FD ON FD.Id_Finca = PP.IdFinca " +
                    "\t\t\tJOIN Fincas F ON F.Id = FD.Id_FincaAgrupacion " +
                    "\t\t\tLEFT JOIN Parcelas PA ON PA.Id = PP.IdParcela " +
                    "\t\t\tJOIN FamiliasArticulo CU ON CU.Id = PP.IdCultivo " +
                    "\t\t\tJOIN Articulos VA ON VA.Id = PP.IdVariedad " +
                    "\t\t\tLEFT JOIN SemilleroVivero SV ON SV.Id = PP.IdSemillero " +
                    "WHERE\t\tstrftime('%Y-%m-%d', PP.Fecha) >= @fechaDesde@ AND strftime('%Y-%m-%d', PP.Fecha) <= @fechaHasta@ " +
                    "ORDER BY\t1 DESC";

    /**
     * Returns FincasDetalles.Id_Finca as Id but the grouping finca's description as label, so
     * several ids can share one label. Fincas with any FincaBloqueos row are dropped by the LEFT
     * JOIN ... IS NULL test. UNION also removes duplicate rows.
     */
    public static final String SelectFincas =
            "SELECT\t\tFD.Id_Finca Id, F.Descripcion Nombre " +
                    "FROM\t\tFincas F " +
                    "\t\t\tJOIN FincasDetalles FD ON FD.Id_FincaAgrupacion = F.Id " +
                    "\t\t\tLEFT JOIN FincaBloqueos FB ON FB.Id_Finca = FD.Id_Finca " +
                    "WHERE\t\tFB.Id IS NULL " +
                    "UNION " +
                    "SELECT\t\t0, '(...)' " +
                    "ORDER BY\t2";

    /**
     * Keeps families that have at least one article whose code starts with 1 and ends with 001 and
     * whose alias is not empty; a NULL alias also fails the <> test. DISTINCT collapses families
     * that have several such articles.
     */
    public static final String SelectCultivos =
            "SELECT\t\tDISTINCT FA.Id, FA.Nombre " +
                    "FROM\t\tFamiliasArticulo FA " +
                    "\t\t\tJOIN Articulos A ON A.Id_Familia = FA.Id " +
                    "WHERE\t\tA.Codigo LIKE '1%001' " +
                    "\t\t\tAND A.Alias <> '' " +
                    "UNION " +
                    "SELECT\t\t0, '(...)' " +
                    "ORDER BY\t2";

    public static final String SelectVariedades =
            "SELECT\t\tA.Id, A.Nombre " +
                    "FROM\t\tArticulos A " +
                    "\t\t\tJOIN FamiliasArticulo FA ON FA.Id = A.Id_Familia " +
                    "\t\t\tJOIN FamiliasArticuloAgro FAA ON FAA.Id = FA.Id_FamiliaArticuloAgro " +
                    "\t\t\tJOIN EspeciesBotanicas EB ON EB.Id = FAA.Id_EspecieBotanica " +
                    "\t\t\tJOIN FamiliasArticuloAgro FAAD ON FAAD.Id_EspecieBotanica = EB.Id " +
                    "\t\t\tJOIN FamiliasArticulo FAD ON FAD.Id_FamiliaArticuloAgro = FAAD.Id " +
                    "WHERE\t\tFAD.Id = @idCultivo@ " +
                    "\t\t\tAND A.Codigo LIKE '801%' " +
                    "UNION " +
                    "SELECT\t\t0, '(...)' " +
                    "ORDER BY\t2";

    /**
     * Label format matches NombreSemillero in the parts list. In SQLite a NULL Codigo or
     * Descripcion makes the whole || result NULL.
     */
    public static final String SelectSemilleros =
            "SELECT\t\tId, Codigo || ' - ' || Descripcion Nombre " +
                    "FROM\t\tSemilleroVivero S " +
                    "UNION " +
                    "SELECT\t\t0, '(...)' " +
                    "ORDER BY\t2";

    public static final String SelectParcelas =
            "SELECT\t\tId, Descripcion Nombre " +
                    "FROM\t\tParcelas " +
                    "WHERE\t\tId_Finca = @idFinca@ " +
                    "UNION " +
                    "SELECT\t\t0, '(...)' " +
                    "ORDER BY\t2";

    /**
     * Every plan, unfiltered; a NULL file name or extension comes back as ''.
     */
    public static final String SelectPlanos =
            "SELECT\t\tId, COALESCE(NombreArchivo, '') NombreArchivo, COALESCE(ExtensionArchivo, '') ExtensionArchivo, FechaPlano " +
                    "FROM\t\tPlanosFincas";

    /**
     * Picks the finca's plan with the greatest FechaPlano. If two plans share that date, both rows
     * are returned; a finca without plans returns none.
     */
    public static final String SelectPlanoFinca =
            "SELECT\t\tPF.Id IdPlano, " +
                    "\t\t\tPF.NombreArchivo, " +
                    "\t\t\tPF.ExtensionArchivo, " +
                    "\t\t\tPF.FechaPlano " +
                    "FROM\t\tPlanosFincas PF " +
                    "\t\t\tJOIN (" +
                    "\t\t\t\tSELECT\t\tIdFinca, MAX(FechaPlano) FechaPlano " +
                    "\t\t\t\tFROM\t\tPlanosFincas " +
                    "\t\t\t\tWHERE\t\tIdFinca = @idFinca@ " +
                    "\t\t\t\tGROUP BY\tIdFinca " +
                    "\t\t\t) PFMAX ON PFMAX.IdFinca = PF.IdFinca " +
                    "\t\t\t\tAND PFMAX.FechaPlano = PF.FechaPlano " +
                    "WHERE\t\tPF.IdFinca = @idFinca@";

    /**
     * One row per part: the plan the part references if it exists, otherwise the latest plan of
     * the part's finca, otherwise id 0 with empty names and a NULL date. The inner PFMAX ranks
     * plans for all fincas and is matched to the part's finca afterwards.
     */
    public static final String SelectPlanoParte =
            "SELECT\t\tCOALESCE(PF.Id, PFMAX.Id, 0) IdPlano, " +
                    "\t\t\tCOALESCE(PF.NombreArchivo, PFMAX.NombreArchivo, '') NombreArchivo, " +
                    "\t\t\tCOALESCE(PF.ExtensionArchivo, PFMAX.ExtensionArchivo, '') ExtensionArchivo, " +
                    "\t\t\tCOALESCE(PF.FechaPlano, PFMAX.FechaPlano) FechaPlano " +
                    "FROM\t\tPartesPlantacion PP " +
                    "\t\t\tLEFT JOIN PlanosFincas PF ON PF.Id = PP.IdPlano " +
                    "\t\t\tLEFT JOIN (" +
                    "\t\t\t\tSELECT\t\tPF.Id, PF.IdFinca, PF.NombreArchivo, PF.ExtensionArchivo, PF.FechaPlano " +
                    "\t\t\t\tFROM\t\tPlanosFincas PF " +
                    "\t\t\t\t\t\t\tJOIN (" +
                    "\t\t\t\t\t\t\t\tSELECT\t\tIdFinca, MAX(FechaPlano) FechaPlano " +
                    "\t\t\t\t\t\t\t\tFROM\t\tPlanosFincas " +
                    "\t\t\t\t\t\t\t\tGROUP BY\tIdFinca" +
                    "\t\t\t\t\t\t\t) PFMAX ON PFMAX.IdFinca = PF.IdFinca " +
                    "\t\t\t\t\t\t\t\tAND PFMAX.FechaPlano = PF.FechaPlano" +
                    "\t\t\t) PFMAX ON PFMAX.IdFinca = PP.IdFinca " +
                    "WHERE\t\tPP.Id = @idParte@";

    /**
     * Ordering by polygon id, then Orden, lets a reader rebuild shapes by starting a new polygon
     * each time IdPoligono changes.
     */
    public static final String SelectCoordenadasPoligonosPlanoParte =
            "SELECT\t\tPPP.Id IdPoligono, PPCP.X, PPCP.Y " +
                    "FROM\t\tPartesPlantacionPoligonos PPP " +
                    "\t\t\tJOIN PartesPlantacionCoordenadasPoligonos PPCP ON PPCP.IdPoligono = PPP.Id " +
                    "WHERE\t\tPPP.IdParte = @idParte@ " +
                    "ORDER BY\tPPP.Id, PPCP.Orden";

    /**
     * Raw variant that returns one RawXY text per row, in insertion id order; NULL text comes back
     * as ''.
     */
    public static final String SelectCoordenadasPoligonosRawPlanoParte =
            "SELECT\t\tPPP.Id IdPoligono, COALESCE(PPCP.RawXY, '') RawXY " +
                    "FROM\t\tPartesPlantacionPoligonos PPP " +
                    "\t\t\tJOIN PartesPlantacionCoordenadasPoligonosRaw PPCP ON PPCP.IdPoligono = PPP.Id " +
                    "WHERE\t\tPPP.IdParte = @idParte@ " +
                    "ORDER BY\tPPP.Id, PPCP.Id";

    /**
     * Returns a single parameter by name: no row if the parameter is absent, '' if its value is
     * NULL.
     */
    public static final String SelectBandejaServicioWebArchivos =
            "SELECT\t\tCOALESCE(Valor, '') Valor " +
                    "FROM\t\tParametros " +
                    "WHERE\t\tNombre = 'PartesPlantacionBandejaServicioWebArchivos'";

    /**
     * Id is left to the table; IdPlano, AnchoPlano and AltoPlano are set separately by
     * UpdatePlanoPartePlantacion.
     */
    public static final String InsertPartePlantacion =
            "INSERT INTO PartesPlantacion (" +
                    "\tFecha, IdFinca, IdParcela, IdCultivo, IdVariedad, NumPlantas, Superficie, NumRios, IdSemillero, AlbaranSemillero, FechaModificacion) " +
                    "VALUES (" +
                    "\t@fecha@, @idFinca@, @idParcela@, @idCultivo@, @idVariedad@, @numPlantas@, @superficie@, @numRios@, @idSemillero@, @albaranSemillero@, @fechaModificacion@)";

    public static final String UpdatePartePlantacion =
            "UPDATE\t\tPartesPlantacion " +
                    "SET " +
                    "\t\t\tFecha = @fecha@, " +
                    "\t\t\tIdFinca = @idFinca@, " +
                    "\t\t\tIdParcela = @idParcela@, " +
                    "\t\t\tIdCultivo = @idCultivo@, " +
                    "\t\t\tIdVariedad = @idVariedad@, " +
                    "\t\t\tNumPlantas = @numPlantas@, " +
                    "\t\t\tSuperficie = @superficie@, " +
                    "\t\t\tNumRios = @numRios@, " +
                    "\t\t\tIdSemillero = @idSemillero@, " +
                    "\t\t\tAlbaranSemillero = @albaranSemillero@, " +
                    "\t\t\tFechaModificacion = @fechaModificacion@ " +
                    "WHERE\t\tId = @id@";

    /**
     * Removes only the part row; its polygons and coordinates go through the separate delete
     * statements below.
     */
    public static final String DeletePartePlantacion = "DELETE FROM PartesPlantacion WHERE       Id = @id@";


    /*
     * Plano
     */

    public static final String InsertPoligonoParte =
            "INSERT INTO PartesPlantacionPoligonos (" +
                    "\tIdParte, FechaModificacion) " +
                    "VALUES (" +
                    "\t@idParte@, @fechaModificacion@)";

    public static final String InsertSelectCoordenadaPoligonoParte =
            "INSERT INTO PartesPlantacionCoordenadasPoligonos (" +
                    "\tIdPoligono, X, Y, Orden, FechaModificacion ) " +
                    "@select@";

    /**
     * One raw row per statement, unlike the batched coordinate insert.
     */
    public static final String InsertSelectCoordenadaPoligonoRawParte =
            "INSERT INTO PartesPlantacionCoordenadasPoligonosRaw (" +
                    "\tIdPoligono, RawXY, FechaModificacion ) " +
                    "VALUES (" +
                    "\t@idPoligono@, @rawXY@, @fechaModificacion@ )";

    /**
     * Every fragment ends in "UNION ", so the trailing one must be cut before substitution. For
     * example, two points give "SELECT 5, 1.0, 2.0, 0, d UNION SELECT 5, 3.0, 4.0, 1, d". UNION
     * drops identical rows and does not keep order, which is why Orden is stored.
     */
    public static final String SelectInsertSelectCoordenadaPoligonoParte =
            "SELECT @idPoligono@, @X@, @Y@, @orden@, @fechaModificacion@ " +
                    "UNION ";

    /**
     * Stores which plan a part uses and the width and height of the area its polygons were drawn
     * in.
     */
    public static final String UpdatePlanoPartePlantacion =
            "UPDATE\t\tPartesPlantacion " +
                    "SET " +
                    "\t\t\tIdPlano = @idPlano@, " +
                    "\t\t\tAnchoPlano = @anchoPlano@, " +
                    "\t\t\tAltoPlano = @altoPlano@, " +
                    "\t\t\tFechaModificacion = @fechaModificacion@ " +
                    "WHERE\t\tId = @id@";

    /**
     * Returns NULL when the polygon table is empty.
     */
    public static final String SelectUltimoIdentificadorPoligono =
            "SELECT      MAX(Id) Id " +
                    "FROM        PartesPlantacionPoligonos";

    /**
     * This and the raw delete find polygons through PartesPlantacionPoligonos.IdParte. They must
     * run before DeletePoligonosParte, or they would match nothing.
     */
    public static final String DeleteCoordenadasPoligonosParte =
            "DELETE FROM PartesPlantacionCoordenadasPoligonos " +
                    "WHERE\t\tIdPoligono IN (" +
                    "\t\t\t\tSELECT\t\tId " +
                    "\t\t\t\tFROM\t\tPartesPlantacionPoligonos " +
                    "\t\t\t\tWHERE\t\tIdParte = @id@" +
                    "\t\t\t)";

    /**
     * Same polygon lookup as the coordinate delete, applied to the raw table.
     */
    public static final String DeleteCoordenadasPoligonosRawParte =
            "DELETE FROM PartesPlantacionCoordenadasPoligonosRaw " +
                    "WHERE\t\tIdPoligono IN (" +
                    "\t\t\t\tSELECT\t\tId " +
                    "\t\t\t\tFROM\t\tPartesPlantacionPoligonos " +
                    "\t\t\t\tWHERE\t\tIdParte = @id@" +
                    "\t\t\t)";

    /**
     * Run last of the three polygon deletes for a part.
     */
    public static final String DeletePoligonosParte =
            "DELETE FROM PartesPlantacionPoligonos " +
                    "WHERE\t\tIdParte = @id@";

    /**
     * Returns NULL when no parts exist.
     */
    public static final String SelectUltimoIdentificadorPartes =
            "SELECT      MAX(Id) Id " +
                    "FROM        PartesPlantacion";
}
