<P><SST>0</SST>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><TE><I>ST0</I><S>100,12</S><L>0,0</L><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>ST1</I><S>100,12</S><L>0,13</L><BCS>0x3060C0</BCS></TE></R>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>Sent</TX></DATA></ITEM>
<ITEM><I>ST0</I><DATA><TX>Sent to {to}</TX></DATA></ITEM>
<ITEM><I>ST1</I><DATA><TX>Name {name}</TX></DATA></ITEM>
</PGD>
</P>
